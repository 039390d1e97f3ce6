package com.soldaro.android.enedatos.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows one aviso, from the extras of the intent that started it.
 */
public class DetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself; adding another would
		// show two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new DetailFragment())
					.commit();
		}
	}
}
