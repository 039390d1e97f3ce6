/*
 * Binds each Aviso to a row of the aviso_list layout: the upper-cased title, a thumbnail that
 * Picasso loads from the image address, and the formatted value. The fragment that owns the
 * adapter fills and clears its list; getView only reads items by position.
 */
package com.soldaro.android.enedatos.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AvisoAdapter extends ArrayAdapter<Aviso>{

	private Context context;
	private int resource;
	private ArrayList<Aviso> avisos;
	
	public AvisoAdapter(Context context, int resource, ArrayList<Aviso> avisos) {
		super(context, resource, avisos);
		
		this.resource = resource;
		this.avisos = avisos;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// A recycled row is reused as it is. All three views are set again below, so no text from
		// the previous item remains.
		if(v == null){
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.aviso_list, parent, false);
		}
		
		TextView txtTitle = (TextView) v.findViewById(R.id.list_aviso_titulo);
		ImageView imageView = (ImageView) v.findViewById(R.id.list_aviso_image);
		TextView extratxt = (TextView) v.findViewById(R.id.list_aviso_valor);
	
		Aviso a = getItem(position);
		
		txtTitle.setText(a.getTitulo().toUpperCase());
		Picasso.with(context).load(a.getImage()).resize(150, 150).centerCrop().into(imageView);
		// Parses valor on every bind; a non-numeric value shows as it came.
		extratxt.setText(a.getValorCurrency());
		
		return v;
	}
}
