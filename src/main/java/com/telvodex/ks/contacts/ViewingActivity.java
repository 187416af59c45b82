/*
 * Handles a contact data URI given as the intent's data. It turns that row's label into one of the
 * three action bits, gathers the numbers of the named contact that support the action, and dials
 * the action's service code. onResume first finishes the activity held in Configurator.context,
 * then calls getData, sends an analytics event, and either dials a single number at once or offers
 * a chooser. prepareCall builds the dial string, and every path ends in finish.
 */
package com.telvodex.ks.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.ArrayAdapter;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ixrorex.b2b.Configurator;
import com.ixrorex.b2b.R;

import java.util.ArrayList;
import java.util.HashSet;

public class ViewingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    
    @Override
    public void onStart() {
        super.onStart();
        // Get an Analytics tracker to report app starts and uncaught exceptions etc.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }

    
	@Override
	protected void onPause() 
	{
		super.onPause();	
	}
		
	@Override
	protected void onResume() 
	{
		// Closes the activity stored by CredentialsExtracting; a null or non-Activity value throws
		// and is only logged.
		try
		{
			((Activity) Configurator.context).finish();
		}
		catch(Throwable th)
		{
			Log.i("Try to close main activity (ERROR):" + th.toString());
		}
		
		super.onResume();

		Intent intent = getIntent();
		Uri uri = intent.getData();
		// null means the label was not recognized or no number supports the action.
		final DBInfo info = getData(this, uri);
		
		if (info == null)
		{
			finish();
			return;
		}
		//calls counter
		EasyTracker easyTracker = EasyTracker.getInstance(this);
        // For pay the event has action "type:2" and label "2".
        easyTracker.send(MapBuilder
            .createEvent("Homeless",     //category
            				"type:"+info.currentOperation,   //action
                            ""+info.currentOperation,   //label
                            null)   // value
            .build()
        );
		
		// Exactly one eligible number is dialled without asking; a failed start, such as a missing
		// call permission, is only printed and the activity still finishes.
		if(info.availableNumbers.size() == 1)
		{
			String number = info.availableNumbers.get(0);
			String callData = prepareCall(number, info.currentOperation);
			
			try 
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse(callData));
				startActivity(callIntent);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			finish();
		}
		else
		{
			// getData never returns an empty list, so this branch means two or more numbers.
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
			builderSingle.setIcon(R.drawable.icon);
			builderSingle.setTitle(R.string.choose_number);
			
			final ArrayAdapter<String> arrayAdapter =
	                new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
			
			for (String st : info.availableNumbers)
				arrayAdapter.add(st);
			
	        
	        builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
			{
	            @Override
	            public void onClick(DialogInterface dialog, int which) 
	            {
	                dialog.dismiss();
					finish();
	            }
	        });
			
			builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// which is the tapped item's position in the adapter.
					String strName = arrayAdapter.getItem(which);
					String callData = prepareCall(strName, info.currentOperation);
					
					try 
					{
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse(callData));
						startActivity(callIntent);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
					finish();
				}
			});
			
			builderSingle.show();
		}
	}
	
	/**
	 * Strips spaces and dashes, keeps the last ten characters and prefixes "38", so
	 * "067-123-45-67" becomes "380671234567". That gives "tel:*130*380671234567%23" for call,
	 * "tel:816380671234567" for pay and "tel:*132*380671234567%23" for any other operation. The
	 * number must have ten characters after stripping; getData only passes numbers whose mask is
	 * non-zero, which ensures that.
	 */
	private String prepareCall(String number, int currentOperation)
	{
		// The # is percent-encoded as %23 so Uri.parse keeps it in the dialled string instead of
		// treating it as a fragment.
		final String hash =  Uri.encode("#");
		number = number.replace(" ", "");
		number = number.replace("-", "");

		number = "38" +number.substring(number.length() - 10);
		String callData;
		if (currentOperation == Bitmaps.HOMELESS_CALL)
		{
			callData = "tel:*130*"+ number + hash;
		}
		else if (currentOperation == Bitmaps.HOMELESS_PAY)
		{
			callData = "tel:816" + number;
		}
		else
		{
			callData = "tel:*132*"+ number + hash;
		}
		return callData;
	}
	
	/**
	 * Reads the display name and DATA3 label from the URI's first row, then collects the phone
	 * numbers of every contact whose display name matches that name under LIKE, so % or _ in a
	 * name act as wildcards. Returns null for an unknown label or when no collected number
	 * supports the chosen action.
	 */
	public DBInfo getData(Context mContext, Uri uri) 
	{
		ArrayList<String> availableNumbers;
		HashSet<String> numbers = new HashSet<String>();
		  DBInfo info = new DBInfo();
		  String currentOperationLabel = null;
          ContentResolver cr = mContext.getContentResolver(); 
          Cursor cursor = cr.query(uri, null, null, null, null);
          if (cursor.moveToFirst()) 
          {             
        	  String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        	  currentOperationLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
        	  Cursor numbersCur;
        	  Uri numsUri = CommonDataKinds.Phone.CONTENT_URI;   
        	  String[] projNumbers = {   
        	    CommonDataKinds.Phone.NUMBER   
        	  };   
        	  String selectionNumbers =CommonDataKinds.Phone.DISPLAY_NAME + " like ?";   
        	  numbersCur = cr.query(numsUri, projNumbers, selectionNumbers, new String[]{ name }, null);  
        	           	            	  
        	  final int columnIndex_number = numbersCur.getColumnIndex(CommonDataKinds.Phone.NUMBER);   
        	  if (numbersCur.moveToFirst())
        	  do     
        	  {   
        		  // Spaces become dashes and the HashSet drops duplicates; dashes are removed
        		  // again when the number is checked or dialled.
        		  String number = numbersCur.getString(columnIndex_number).replace(" ", "-");
        		  numbers.add(number);
        	  }   
        	  while (numbersCur.moveToNext());
        	  numbersCur.close();
          }
          cursor.close();

          
  		// Each action is recognized by its label in three languages; anything else returns null.
  		if ("Передзвони мені".equals(currentOperationLabel ) ||
  				"Перезвони мне".equals(currentOperationLabel ) ||
  				"Call me back".equals(currentOperationLabel)		)
  		{
  			info.currentOperation = Bitmaps.HOMELESS_CALL;
  		}
  		else if(	"Заплати за мене".equals(currentOperationLabel ) ||
  					"Заплати за меня".equals(currentOperationLabel ) ||
  					"Pay for me".equals(currentOperationLabel)			)
  		{
  			info.currentOperation = Bitmaps.HOMELESS_PAY;
  		}
  		else if("Поповни мій рахунок".equals(currentOperationLabel ) ||
  					"Пополни мой счет".equals(currentOperationLabel ) ||
  					"Top up my account".equals(currentOperationLabel)		)
  		{
  			info.currentOperation = Bitmaps.HOMELESS_GIVE;
  		}
  		else return null;
      		
		availableNumbers = new ArrayList<String>();
		
		for (String st : numbers)
		{
			// Keeps numbers whose mask contains the action bit: for pay (2), a 050 number (mask 8)
			// is dropped and a 067 number (mask 14) is kept.
			if((info.currentOperation & Bitmaps.getByPhoneNumber(st))==info.currentOperation)
				availableNumbers.add(st);
		}
		
		if (availableNumbers.size() == 0)
			info = null;
		else
			info.availableNumbers = availableNumbers;
		
		return info;
	}
	
	
	
	/**
	 * Result of getData: the chosen action bit and the numbers that support it.
	 */
	class DBInfo
	{
		int currentOperation;
		ArrayList<String> availableNumbers;
	}
}
