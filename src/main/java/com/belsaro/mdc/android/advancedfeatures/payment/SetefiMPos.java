/*
 * Builds the intent that asks an external POS app to take a payment, and reads back the result
 * bundle that app returns. A caller first checks with checkApp that the package is installed, then
 * starts the activity from getIntent. In its activity result the caller passes the returned extras
 * to parseActivityResul. Only after that do the three getters hold the result code and the
 * key/value data of the last payment. Each parse overwrites those three result fields.
 */
package com.belsaro.mdc.android.advancedfeatures.payment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belsaro.mdc.android.log.Log;

import java.text.DecimalFormat;
import java.util.Hashtable;

public class SetefiMPos {
	
	private static final String ACTION_PAYMENT  		= "com.setefi.pos.external.pay";
	private static final String INGENICO_PAKAGE			= "com.ingenico.setefi";	
	private static final int    INGENICO_PAYMENT 		= 500;

	
	public static final int		PAYMENT_RESULT_CODE_OK = 190;
	public static final int		PAYMENT_RESULT_CODE_UNSET = -1638;
	public static final int 	SETEFI_REQUEST_CODE  	= 31243;
	
		
	private Context context;
	/**
	 * Together with the two fields below, this holds the outcome of the most recent
	 * parseActivityResul call.
	 */
	private int lastPaymentResultCode;
	private String lastPaymentResultExtras;
	
	/**
	 * Lista dei valori delle chiavi restituite dal metodo parseActivityResul
	 */
	private Hashtable<String, String> lastPaymentResultExtrasList;

	
	/**
	 * Controller per la gestione del pagamento tramite Setefi
	 * @param context
	 */
	public SetefiMPos(Context context) {
		this.context = context;
		lastPaymentResultCode = PAYMENT_RESULT_CODE_UNSET;
		lastPaymentResultExtras = "";
		lastPaymentResultExtrasList = new Hashtable<String, String>();
	}
	
	/**
	 * restituisce true se l'applicazione del mPos e' installa
	 */
	public boolean checkApp() {
		
		PackageManager manager = context.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent; that lands
			// in the catch and yields false.
			manager.getPackageInfo(INGENICO_PAKAGE, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	

	/**
	 * Restituisce l'intent per avviare il pagamento dell'importo indicato,
	 * null in caso di errore
	 *  
	 * @return
	 */
	public Intent getIntent(double amount) {
		
		// Importo formattato con due cifre decimali
		DecimalFormat df = new DecimalFormat("###.00");
		// The pattern has no mandatory integer digit, so 12.5 becomes "12.50" and 0.5 becomes
		// ".50". The decimal separator comes from the default locale's symbols.
		String amountString = df.format(amount);
		Log.println("Importo double: " + amount + " string: " + amountString );
		
		Intent intent = null;
		try {
			intent = new Intent(ACTION_PAYMENT);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The amount is sent as the formatted string, while the function code below is sent as
			// an int extra.
			intent.putExtra("com.setefi.pos.external.pay.amount", amountString);
			intent.putExtra("com.setefi.pos.external.pay.function", INGENICO_PAYMENT);
		} catch (Exception e) {
			Log.printException(this, e);
		}
		
		return intent;
	}	
	
	
	/**
	 * Effettua il parsing del bundle restituito dall'activity del pos
	 * @param Bundle Contiene i dati restituiti da setefi
	 */
	public void parseActivityResul(Bundle bundle) {
		
		// A null bundle leaves every previous result untouched, so the getters keep reporting the
		// earlier payment or the unset defaults.
		if (bundle != null) {
			
			/** tipologia dell'operazione di pagemento */ 
	        lastPaymentResultCode = bundle.getInt("result",  -1);
	        // Both collections are reset before the loop, so keys from an earlier payment never
	        // mix with this one.
	        lastPaymentResultExtrasList.clear();
	        lastPaymentResultExtras = "";

	        // da fare il parsing di tutte le chiavi
			for (String key : bundle.keySet()) {
				Object valueObject = bundle.get(key);
				// Null values become empty strings, because Hashtable rejects null values.
				String valueString = (valueObject != null ? valueObject.toString() : "");
				com.belsaro.mdc.android.log.Log.println(key + ":" + valueString);
				
				lastPaymentResultExtrasList.put(key, valueString);
				// The "result" key is copied here as well. Example: keys result=190 and x=abc give
				// "result:190,x:abc", with the order following the bundle's key set.
				lastPaymentResultExtras += ((lastPaymentResultExtras.length() == 0 ? "" : ",") + key + ":" + valueString);
			}
		}
	}
	
	/**
	 * restituisce un intero che indica l'esito del pagamento.
	 * 190 operazione completata correttamente
	 * qualunque altro valore è da considerare come operazione non andata a buon fine.
	 * -1638 significa che il metodo parseActivityResul non era stato ancora chiamato
	 * 
	 * chiamare il parseActivityResul prima di utilizzare questo metodo.
	 */
	public int getPaymentResultCode() {
		return lastPaymentResultCode;
	}


	/**
	 * restituisce le altre chiavi del result del pagamento in formato esteso (k:v,k:v,k:v)
	 * chiamare il parseActivityResul prima di utilizzare questo metodo
	 */
	public String getPaymentResultExtras() {
		return lastPaymentResultExtras;
	}
	
	/**
	 * Raccolta di tutte le chiavi e valori restituite dal result del pagamento.
	 * 
	 * chiamare il parseActivityResul prima di utilizzare questo metodo
	 */
	public Hashtable<String, String> getPaymentResultExtrasList(){
		// Returns the live table itself, which the next parse clears and refills.
		return lastPaymentResultExtrasList;
	}
	
}
