/*
 * Shows the handbook screen from its layout; it keeps no state and handles no input.
 */
package com.selsaro.lingcinema;

import android.app.Activity;
import android.os.Bundle;

public class HandbookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handbook);
	}
}
