/*
 * Shows the listing feed in a ListView and opens a detail screen for the entry that is tapped.
 * FetchAvisosTask downloads the JSON feed on a background thread, getAvisosfromJson turns its
 * "list" array into Aviso objects, and onPostExecute swaps them into the shared avisoAdapter on
 * the main thread. A fetch starts on every onStart and on each tap of the refresh item; a failed
 * fetch returns null and leaves the shown list as it was. The click listener copies display-ready
 * strings into Intent extras, which DetailFragment reads under the same keys.
 */
package com.soldaro.android.enedatos.app;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvisoFragment extends Fragment {
	
	private AvisoAdapter avisoAdapter;
	
	public AvisoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call the fragment's onCreateOptionsMenu is never invoked, so the refresh
		// item would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.forecastfragment, menu);
	}

	private void updateAvisos() {
		// A new task is made for each call because an AsyncTask instance can be executed only
		// once.
		FetchAvisosTask fetchAvisosTask = new FetchAvisosTask();
		fetchAvisosTask.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_refresh) {
			updateAvisos();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onCreateView has run before onStart, so avisoAdapter is already set when the result is
		// posted.
		updateAvisos();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);

		ListView listView = (ListView) rootView
				.findViewById(R.id.listview_avisos);

		// The list starts empty; rows appear only once a fetch posts its result.
		avisoAdapter = new AvisoAdapter(getActivity(), R.id.list_aviso_titulo, new ArrayList<Aviso>());
		
		listView.setAdapter(avisoAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Aviso aviso = avisoAdapter.getItem(position);
			
				Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
			
				detailIntent.putExtra("aviso_image", aviso.getImage());
				detailIntent.putExtra("aviso_titulo", aviso.getTitulo());
				
				detailIntent.putExtra("aviso_detalle", aviso.getDetalle());
				// The value is sent already formatted, so the detail screen shows it without
				// parsing it again; the phone extra likewise carries fono and celular joined by a
				// space.
				detailIntent.putExtra("aviso_valor", aviso.getValorCurrency());
				
				detailIntent.putExtra("aviso_fullname", aviso.getFullName());
				detailIntent.putExtra("aviso_fono", aviso.getFonosContacto());
				detailIntent.putExtra("aviso_email", aviso.getEmail());
				
				detailIntent.putExtra("aviso_url", aviso.getUrl());
				
				startActivity(detailIntent);
			}
		});
		
		return rootView;
	}
	
	public class FetchAvisosTask extends AsyncTask<Void, Void, ArrayList<Aviso>>{
		
		private final String LOG_TAG = FetchAvisosTask.class.getSimpleName();
		
		/**
		 * Expects a top-level object whose "list" array holds one object per listing; an empty
		 * array gives an empty list.
		 */
		private ArrayList<Aviso> getAvisosfromJson(String avisosJsonStr) throws JSONException{
			
			// Connection URL Json Key
			final String AVISO_LIST = "list";
			final String PACKAGE_ID = "id";
			final String PACKAGE_TITULO = "titulo";
			final String PACKAGE_DETALLE = "detalle";
			final String PACKAGE_IMAGE = "image";
			final String PACKAGE_VALOR = "valor";
			final String PACKAGE_U_NOMBRE = "u_nombre";
			final String PACKAGE_U_APELLIDO = "u_apellido";
			final String PACKAGE_U_EMAIL = "u_email";
			final String PACKAGE_U_FONO = "u_fono";
			final String PACKAGE_U_CELULAR = "u_celular";
			final String PACKAGE_AVISOURL = "avisourl";
			final String PACKAGE_CLASI = "clasi";
			final String PACKAGE_REGION = "region";
			final String PACKAGE_NOMESTADO = "nomestado";
			final String PACKAGE_COMUNA = "comuna";
			final String PACKAGE_USUARIO = "usuario";
			final String PACKAGE_VISITA = "visita";
			
			JSONObject avisosJson = new JSONObject(avisosJsonStr);
			JSONArray avisosArray = avisosJson.getJSONArray(AVISO_LIST);
			
			ArrayList<Aviso> resultObj = new ArrayList<Aviso>();
			
			for(int i = 0; i < avisosArray.length(); i++){
				// Every field is read, so a missing key fails the whole parse
				String id;
				String clasi;
				String nomestado;
				
				String titulo;
				
				String detalle;
				
				String valor;
				
				String u_nombre;
				String u_apellido;
				String u_email;
				String u_fono;
				String u_celular;
				
				String region;
				String comuna;
				
				String usuario;
				String visita;
				
				String avisourl;
				String image;
				
				JSONObject avisoObj = avisosArray.getJSONObject(i);
				
				image = avisoObj.getString(PACKAGE_IMAGE);
				
				id = avisoObj.getString(PACKAGE_ID);
				clasi = avisoObj.getString(PACKAGE_CLASI);
				nomestado = avisoObj.getString(PACKAGE_NOMESTADO);
				
				titulo = avisoObj.getString(PACKAGE_TITULO);
				detalle = avisoObj.getString(PACKAGE_DETALLE);
								
				valor = avisoObj.getString(PACKAGE_VALOR);
				
				u_nombre = avisoObj.getString(PACKAGE_U_NOMBRE);
				u_apellido = avisoObj.getString(PACKAGE_U_APELLIDO);
				u_email = avisoObj.getString(PACKAGE_U_EMAIL);
				u_fono = avisoObj.getString(PACKAGE_U_FONO);
				u_celular = avisoObj.getString(PACKAGE_U_CELULAR);
				
				
				usuario = avisoObj.getString(PACKAGE_USUARIO); 
				region = avisoObj.getString(PACKAGE_REGION); 
				comuna = avisoObj.getString(PACKAGE_COMUNA); 
				visita = avisoObj.getString(PACKAGE_VISITA); 
				avisourl = avisoObj.getString(PACKAGE_AVISOURL);
			
				// The arguments follow the constructor's order, which puts u_fono and u_celular
				// before u_email.
				Aviso a = new Aviso(image,titulo,detalle,valor,u_nombre,u_apellido,u_fono,u_celular,u_email,avisourl);
				
				
				resultObj.add(a);
				
				
			}
			
			return resultObj;
		}
		
		@Override
		protected ArrayList<Aviso> doInBackground(Void... params) {
			// These two need to be declared outside the try/catch
			// so that they can be closed in the finally block.
			HttpURLConnection urlConnection = null;
			BufferedReader reader = null;
			
			// Will contain the raw JSON response as string.
			String avisosJsonStr = null;
			
			String format = "json";
			String units = "metric";
			String appid = "YOUR_API_KEY";
			
			try {
				// Construct the URL for the API call
				final String api = "http://www.classifieds.example/modules/aviso/frontend/aviso_api_web.php?";
				final String API_PARAM = "mode";
				final String API_UNITS = "units";
				final String API_KEY = "key";
				
				// The query carries the mode, units and key parameters, and appendQueryParameter
				// encodes each value.
				Uri builtUri = Uri.parse(api).buildUpon()
						.appendQueryParameter(API_PARAM, format)
						.appendQueryParameter(API_UNITS, units)
						.appendQueryParameter(API_KEY, appid)
						.build();
				
				URL url = new URL(builtUri.toString());
				
				Log.v(LOG_TAG, "Built URI " + builtUri.toString());
				
				// Create the request to API, and open the connection
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				
				// Read the input stream into a String
				InputStream inputStream = urlConnection.getInputStream();
				StringBuffer buffer = new StringBuffer();
				
				if(inputStream == null)
					return null;
				reader = new BufferedReader(new InputStreamReader(inputStream));
				
				String line;
				while((line = reader.readLine()) != null){
					// readLine strips the line ends, so one is added back; the JSON parser treats
					// it as whitespace.
					buffer.append(line + "\n");
				}
				
				if(buffer.length() == 0){
					// Stream was empty.  No point in parsing.
					return null;
				}
				avisosJsonStr = buffer.toString();
				
				// Parsing happens inside the same outer try, so the finally block still
				// disconnects and closes the reader after both success and a parse error.
				try {
					return getAvisosfromJson(avisosJsonStr);
				} catch (Exception e){
					// Any parse failure, including a missing key, turns into null, the same result
					// a network error gives.
					Log.e(LOG_TAG,"Error ", e);
					
					return null;
				}
				
			} catch (IOException e) {
				Log.e(LOG_TAG, "Error ", e);
				
				return null;
			} finally{
				// This block runs on every return path above, including the early null returns.
				if(urlConnection != null){
					urlConnection.disconnect();
				}
				if(reader != null){
					try{
						reader.close();
					} catch (final IOException e){
						Log.e(LOG_TAG, "Error closing stream", e);
					}
				}
			}
		}
		
		@Override
		protected void onPostExecute(ArrayList<Aviso> result){
			// Null means the fetch or the parse failed, so the old rows stay; a non-null but empty
			// list clears the view.
			if(result != null){
				// Clearing first replaces the rows rather than appending to them, so repeated
				// fetches from onStart or refresh do not duplicate rows.
				avisoAdapter.clear();
				for(Aviso aviso : result){
					avisoAdapter.add(aviso);
				}
			}
		}
	}
}
