/*
 * Adds an AvisoFragment over the whole content view on first creation only; after recreation the
 * fragment manager restores the existing one, avoiding duplicates.
 */
package com.soldaro.android.enedatos.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher activity: shows the list of avisos.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new AvisoFragment())
					.commit();
		}
	}
}
