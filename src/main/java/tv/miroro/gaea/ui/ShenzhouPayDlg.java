/*
 * Activity that builds a small form in code, with a card number field, a password field, a
 * three-choice spinner and a confirm button, and hands the entries back to its caller as an
 * activity result. It reads a "bill" string from the launching intent and returns it unchanged
 * with the inputs. The spinner listener keeps payType in step with the selected position; the
 * button checks that both fields are filled, then sets RESULT_OK with a bundle and finishes.
 */
package tv.miroro.gaea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import tv.miroro.gaea.R;

public class ShenzhouPayDlg extends Activity 
{
	 private EditText passwordEdit;
	 private EditText cardNumberEdit;
	 private Spinner operatorSpinner;	
	 private Button payButton;
	 /**
	  * Spinner position as text; "0" matches the first choice.
	  */
	 private String payType = "0";
	 /**
	  * Value of the "bill" extra from the launching intent, passed back untouched in the result.
	  */
	 private String bill = ""; 
	 
     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
             super.onCreate(savedInstanceState);
             LinearLayout layout = new LinearLayout(this);
             layout.setOrientation(LinearLayout.VERTICAL);
             super.setContentView(layout);
             // The activity must be started with extras, since the result of getExtras is used
             // directly.
             Bundle b = this.getIntent().getExtras();
             bill = b.getString("bill");  
             TextView text = new TextView(this);
             text.setText(getString(R.string.gaea_kahao));
    	     layout.addView(text);         	        	      
             cardNumberEdit = new EditText(this);
             // Width in pixels, not dp.
             cardNumberEdit.setWidth(600);              
             layout.addView(cardNumberEdit);
             TextView passwordText = new TextView(this);
             passwordText.setText(getString(R.string.gaea_password));
        	 layout.addView(passwordText);        	 	      
		     passwordEdit = new EditText(this);
		     passwordEdit.setWidth(600);
		     layout.addView(passwordEdit);	
         	 operatorSpinner = new Spinner(this);
             String items[] = new String[] {getString(R.string.gaea_yidong), getString(R.string.gaea_liantong), getString(R.string.gaea_dianxin) };
             ArrayAdapter<String> spinnerSelectAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
             spinnerSelectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
             operatorSpinner.setAdapter(spinnerSelectAdapter);             
     	     layout.addView(operatorSpinner);   
             operatorSpinner.setOnItemSelectedListener(new SpinnerSelectedListener()); 
     		 payButton = new Button(this);
     		 payButton.setText(getString(R.string.gaea_ok));
    		 layout.addView(payButton);         	        	      
    		 payButton.setOnClickListener(new View.OnClickListener()
    		 { 
	             @Override
	             public void onClick(View v) 
	             { 
 		            String str1 = cardNumberEdit.getText().toString();
 		            String str2 = passwordEdit.getText().toString();
 		            // Both fields must be non-empty; the toast names what is missing: a filled
 		            // card number means the password is missing, a filled password means the
 		            // number is missing, otherwise both are.
 		            if(str1 == null || str1.length() == 0 || str2 == null || str2.length() == 0)
 		            {    
 		            	if(str1 != null && str1.length() != 0)
 		            	{
 		            		Toast.makeText(ShenzhouPayDlg.this, getString(R.string.gaea_input_pass), Toast.LENGTH_LONG).show();
 		            	}
 		            	else if(str2 != null && str2.length() != 0)
 		            	{
 		            		Toast.makeText(ShenzhouPayDlg.this, getString(R.string.gaea_input_num), Toast.LENGTH_LONG).show();
 		            	}
 		            	else
 		            	{
 		            		Toast.makeText(ShenzhouPayDlg.this, getString(R.string.gaea_input_all), Toast.LENGTH_LONG).show();
 		            	}
 		            	return;
 		            }
 		            // The intent names PayActivity but only goes back through setResult to the
 		            // caller's onActivityResult; nothing is started here. Keys: strsn card number,
 		            // strpass password, strtype spinner position, bill.
 		            Intent intent = new Intent(ShenzhouPayDlg.this, PayActivity.class);
 		            Bundle bundle = new Bundle();
 		            bundle.putString("strsn", str1);
 		            bundle.putString("strpass", str2);
 		            bundle.putString("strtype", payType); 
 		            bundle.putString("bill", bill);
 		            intent.putExtras(bundle);
 		    		setResult(RESULT_OK, intent);                
 		            ShenzhouPayDlg.this.finish();            
	             }
	         });
     }
     
     class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener
     {      
    	    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    	    {
    	    	// Stores the position as text, so the third choice gives "2".
    	    	payType = position+"";
    	    }

    	    public void onNothingSelected(AdapterView<?> arg0)
    	    { 
    	    	
    	    }
     }
}
