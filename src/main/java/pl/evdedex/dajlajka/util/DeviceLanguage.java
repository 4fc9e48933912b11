package pl.evdedex.dajlajka.util;

import android.util.Log;

import java.util.Locale;

public class DeviceLanguage {
	
	//Zmienna do przechowywania  symbolu jezyka urzadzenia
	private String userLanguage;
	private boolean isPolish;
	//konstruktor
	public DeviceLanguage() {
		userLanguage = null;
		// Until checkLanguage runs, the device counts as Polish.
		isPolish = true;
	}
	// za pomoca tej metody sprawdzis czy urzadzenie ma jezyk polski
	public void checkLanguage(){
		//getDefault pobiera pelny symbol 
		Log.i("######", "Proba pobrania jezyka urzadzenia");
		userLanguage = Locale.getDefault().getLanguage();
		if (userLanguage != null) {
			Log.i("######", "Po pobraniu jezyka urzadzenia");
			Log.i("*****", userLanguage);
		} else {
			Log.i("####", "FAIL!!! NIE pobrano jezyka");
		}
		// This is a substring match on the language code, not an equality check.
		if (userLanguage.contains("pl")) {
			isPolish = true;
		} else {
			isPolish = false;
		}
	}

	public boolean getIsPolish(){
		return this.isPolish;
	}

}
