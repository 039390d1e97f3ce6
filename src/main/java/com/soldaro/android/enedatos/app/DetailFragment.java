/*
 * Shows one listing from the extras of the hosting activity's Intent and offers a share action for
 * it. onCreateView copies the extras into fields and fills the views. onCreateOptionsMenu then
 * builds the share Intent from the stored title and URL, so it depends on those fields being set
 * first.
 */
package com.soldaro.android.enedatos.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class DetailFragment extends Fragment {
	private static final String LOG_TAG = DetailFragment.class.getSimpleName();
	private static final String ENE_SHARE_HASHTAG = " #EnedatosApp";
	
	private ShareActionProvider mShareActionProvider;
	
	private String s_aviso_image;
	private String s_aviso_titulo;
	private String s_aviso_detalle;
	private String s_aviso_valor;
	private String s_aviso_fullname;
	private String s_aviso_fono;
	private String s_aviso_email;
	private String s_aviso_url;
	
	public DetailFragment(){
		// Set in the constructor so that the menu callback, and with it the share provider, is
		// wired for every instance.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = getActivity();
		Intent intent = getActivity().getIntent();
		
		View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
				
		// Without an Intent, the layout is returned with its default contents and the fields stay
		// null.
		if(intent != null){
						
			s_aviso_image = intent.getStringExtra("aviso_image");
			
			s_aviso_titulo = intent.getStringExtra("aviso_titulo");
			s_aviso_detalle = intent.getStringExtra("aviso_detalle");
			s_aviso_valor = intent.getStringExtra("aviso_valor");
			
			s_aviso_fullname = intent.getStringExtra("aviso_fullname");
			s_aviso_fono = intent.getStringExtra("aviso_fono");
			s_aviso_email = intent.getStringExtra("aviso_email");
			
			s_aviso_url = intent.getStringExtra("aviso_url");
						
			ImageView imageView = (ImageView) rootView.findViewById(R.id.aviso_image);
			
			// Picasso scales the image to 500 by 500 pixels and crops the center to fill that
			// square.
			Picasso.with(context).load(s_aviso_image).resize(500, 500).centerCrop().into(imageView);
			
			((TextView)rootView.findViewById(R.id.aviso_titulo)).setText(s_aviso_titulo.toUpperCase());
			((TextView)rootView.findViewById(R.id.aviso_valor)).setText(s_aviso_valor);
			((TextView)rootView.findViewById(R.id.aviso_detalle)).setText(s_aviso_detalle);
			
			((TextView)rootView.findViewById(R.id.aviso_fullname)).setText(s_aviso_fullname);
			((TextView)rootView.findViewById(R.id.aviso_fono)).setText(s_aviso_fono);
			((TextView)rootView.findViewById(R.id.aviso_email)).setText(s_aviso_email);
			
		}
		
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		inflater.inflate(R.menu.detailfragment, menu);
		
		MenuItem menuItem = menu.findItem(R.id.action_share);
		// When the item yields no provider, no share Intent is set and only a debug log is
		// written.
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
		
		if(mShareActionProvider != null){
			mShareActionProvider.setShareIntent(createShareEneIntent());
		} else{
			Log.d(LOG_TAG, "Share action provider is null?");
		}
	}
	

	private Intent createShareEneIntent(){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		String shareText = getResources().getString(R.string.aviso_share_text);
		
		// When the task is later reset, the activity opened for sharing is cleared from it rather
		// than left on top.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		shareIntent.setType("text/plain");
		
		// The text is the share resource string, a CRLF, the upper-cased title, another CRLF, then
		// the URL with the hashtag appended; a title of "casa", for example, appears as "CASA".
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\r\n" + s_aviso_titulo.toUpperCase() + "\r\n" + s_aviso_url + ENE_SHARE_HASHTAG);
			
		return shareIntent;
	}
}
