/*
 * Keeps one synthetic raw contact per phonebook entry, each with a data row for every action that
 * the entry's numbers, the SIM and the user's preference all allow. reinit queues a rebuild on a
 * single worker thread. The rebuild reads the IMSI mask and the stored preference and summarises
 * every contact's effective mask. Only when the summary's Adler32 checksum differs from the stored
 * one does it delete all synthetic raw contacts and insert them again through initContact. Shared
 * state is the executor, the profileChanged flag, and PrefHelper's stored preference, checksum and
 * update time; setProfileChanged must come before reinitAfterProfileChanged for the latter to act.
 */
package com.telvodex.ks.contacts;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.Settings;

import com.ixrorex.b2b.AlarmReceiver;
import com.ixrorex.b2b.R;
import com.telvodex.os.kswidget.PrefHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Adler32;

/**
 * Keeps the synthetic raw contacts for the com.telvodex.ks.contacts account in step with the user's
 * phonebook.
 */
public class ContactsManager {
	/**
	 * Mime type of every action row; its DATA3 holds the localized action label that
	 * ViewingActivity matches to pick the operation.
	 */
	private static String MIMETYPE = "vnd.android.cursor.item/com.areon.homeless";
    /**
     * Set by setProfileChanged, then read and cleared by reinitAfterProfileChanged under the class
     * lock.
     */
    private static boolean profileChanged = false;
    /**
     * One worker thread shared by every reinit call, so contact-table writes from two rebuilds
     * never interleave.
     */
    private static final ExecutorService rebuilds = Executors.newSingleThreadExecutor();
    
    /**
     * Gathers numbers into a local list that is then dropped, so nothing is changed.
     */
    public static void addToAll(Context mContext){

        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null, null); 
        if (cursor.moveToFirst()) 
        { 
            ArrayList<String> alContacts = new ArrayList<String>(); 
            do 
            { 
                String id = cursor.getString(cursor.getColumnIndex(Contacts._ID)); 
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) 
                { 
                    Cursor pCur = cr.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                             null, 
                             ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
                             new String[]{id}, null); 
                    // Only the first phone row of each contact is collected.
                    if (pCur.moveToNext()) 
                    { 
                        String contactNumber = pCur.getString(pCur.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)); 
                        alContacts.add(contactNumber); 
                    }
                    
                    pCur.close(); 
                }     
            } while (cursor.moveToNext()) ;
        }
        cursor.close();

        
    }
    
    public static void clearContact(Context mContext){
        ContentResolver resolver =mContext.getContentResolver(); 

        // Removes every raw contact of this account type under any account name; the sync-adapter
        // parameter makes the provider delete the rows outright instead of only marking them
        // deleted.
        resolver.delete(addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI,true),
                RawContacts.ACCOUNT_TYPE + " = ?", new String[] { "com.telvodex.ks.contacts" }); 
    }
    
    private static void initContact(Context mContext,String name, Integer numbers) 
	{
		// A mask without bit 8, 2 or 4, such as 0 for a contact with no supported number, creates
		// nothing.
		if(Bitmaps.isSomethingNeed(numbers)==false){
			return;
		}
		  ContentResolver resolver =mContext.getContentResolver(); 
		  ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>(); 
		  // Always 0, the index of the raw-contact insert, so the back-references below resolve to
		  // that new row's id; that insert must stay first in the list.
		  int rawContactID = op_list.size(); 
		  // Adding insert operation to operations list 
		  // to insert a new raw contact in the table ContactsContract.RawContacts
		  op_list.add( ContentProviderOperation.newInsert( 
		                 addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI,true)) 
		          .withValue(RawContacts.ACCOUNT_NAME,"My IxroRex") 
		          .withValue(RawContacts.ACCOUNT_TYPE,"com.telvodex.ks.contacts") 
		          .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DEFAULT) 
		          .build());

		  // Marks this account's contacts that belong to no group as not visible.
		  op_list.add( ContentProviderOperation.newInsert( 
		                 addCallerIsSyncAdapterParameter(Settings.CONTENT_URI,true)) 
		          .withValue(Settings.ACCOUNT_NAME,"My IxroRex") 
		          .withValue(Settings.ACCOUNT_TYPE,"com.telvodex.ks.contacts") 
		          .withValue(Settings.UNGROUPED_VISIBLE, 0) 
		          .build()); 		  

		  op_list.add( ContentProviderOperation.newInsert( 
				  addCallerIsSyncAdapterParameter(Data.CONTENT_URI,true)) 
                  .withValueBackReference(Data.RAW_CONTACT_ID, rawContactID) 
                  .withValue(Data.MIMETYPE, 
                          CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) 
                  .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, name) 
                  .build());
            
    // One action row per set bit: mask 10 (8 + 2) adds call and pay rows but no give row.
    if(Bitmaps.isCallNeed(numbers)==true){
    	op_list.add( ContentProviderOperation.newInsert( 
    			addCallerIsSyncAdapterParameter(Data.CONTENT_URI,true)) 
                  .withValueBackReference(Data.RAW_CONTACT_ID, rawContactID) 
                  .withValue(Data.MIMETYPE, MIMETYPE) 
                  .withValue(Data.DATA3, mContext.getResources().getString(R.string.homeless_call)) 
                  .build()); 
    }
    if(Bitmaps.isPayNeed(numbers)==true){
    	op_list.add( ContentProviderOperation.newInsert( 
    			addCallerIsSyncAdapterParameter(Data.CONTENT_URI,true)) 
                  .withValueBackReference(Data.RAW_CONTACT_ID, rawContactID) 
                  .withValue(Data.MIMETYPE, MIMETYPE) 
                  .withValue(Data.DATA3, mContext.getResources().getString(R.string.homeless_pay)) 
                  .build()); 
    	
    }
    if(Bitmaps.isGiveNeed(numbers)==true){
    	op_list.add( ContentProviderOperation.newInsert( 
    			addCallerIsSyncAdapterParameter(Data.CONTENT_URI,true)) 
                  .withValueBackReference(Data.RAW_CONTACT_ID, rawContactID) 
                  .withValue(Data.MIMETYPE, MIMETYPE) 
                  .withValue(Data.DATA3, mContext.getResources().getString(R.string.homeless_give)) 
                  .build()); 
    }
 
          
		  // One contact failing leaves the others unaffected, since each contact has its own
		  // batch; the checksum is forgotten so that the next reinit builds it again.
		  try {
		      resolver.applyBatch("com.android.contacts", op_list);
		  } catch (Exception e) {
		      PrefHelper.setHomelessChecksum(mContext, 0L);
		      e.printStackTrace();
		  }
		  
	}
    
    

    /**
     * Rebuilds run one at a time, in the order they were asked for.
     */
    public static synchronized void reinit(final Context mContext){

    	rebuilds.execute(new Runnable() {
            public void run() {
            	Log.i("REINIT START");
            	// default homeless preference: all options enabled
            	if(PrefHelper.getHomelessProp(mContext) == -1){
            		// -1 marks a preference that was never stored.
            		PrefHelper.setHomelessProp(mContext, Bitmaps.HOMELESS_CALL + Bitmaps.HOMELESS_GIVE + Bitmaps.HOMELESS_PAY);
            	}
            	// With no supported SIM, every synthetic contact is removed, no preference
            	// check is made, and the checksum is forgotten so the next supported SIM rebuilds.
            	int commonData = Bitmaps.getByImsi(mContext);
            	if(commonData==0)
            	{
            		clearContact(mContext);
            		PrefHelper.setHomelessChecksum(mContext, 0L);
            	}else{
            		// A contact's effective mask is its number mask AND the SIM mask AND the
            		// preference; for example SIM 8, preference 14 and a contact with a 067 number
            		// (14) give 8, so only the call action.
            		int prefData =PrefHelper.getHomelessProp(mContext);
            		HashMap<String, Integer> allContacts = getAllContacts(mContext);
            		StringBuilder sb = new StringBuilder();
            		for (String contactName :allContacts.keySet()) {
                    	// Nameless entries are left out of the summary.
                    	if(contactName ==null || contactName.length()==0)continue;
                    	// Each contact adds its name length, first letter and effective mask, so
                    	// "Anna" with mask 8 adds "4A8".
                    	sb.append(contactName.length());
                    	sb.append(contactName.substring(0, 1));
                    	int resValue = allContacts.get(contactName)  & (commonData & prefData);
                    	sb.append( resValue );
                    }
            		// Appending the locale's display name makes a language change alter the
            		// checksum, so labels read from resources are written again in the new
            		// language.
            		sb.append(mContext.getResources().getConfiguration().locale.getDisplayName());
            		 
            		// checksum of the contact summary decides whether contacts are rebuilt
            		Adler32 checkSum = new Adler32();
            		checkSum.update(sb.toString().getBytes());
            		
            		Long val = checkSum.getValue();
            		Long oldVal = PrefHelper.getHomelessChecksum(mContext);
            		if(val.equals(oldVal)==false){
            			// The new checksum is saved before the rebuild; a failed batch in
            			// initContact resets it to 0 so the next reinit tries again.
            			PrefHelper.setHomelessChecksum(mContext, val);
            			// The account request is asynchronous and its callback only logs, so the
            			// inserts below do not wait for it.
            			addNewAccount(mContext, "com.telvodex.ks.contacts", "Full access");
            			// Deleting everything first drops entries removed from the phonebook as
            			// well as changed ones.
            			clearContact(mContext);
            			Log.i("REINIT ALL CONTACTS ALREADY TAKEN");
            			for (String contactName :allContacts.keySet()) {
            				int resValue = allContacts.get(contactName)  & (commonData & prefData);
	            			initContact(mContext,contactName, resValue);
	            		}
	            		Log.i("REINIT END");
            		}
            		
            	}	
            }
    	});
    	
    		
    }
    
    /**
     * Appends caller_is_syncadapter=true when the flag is set; every call here passes true.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
    	return isSyncOperation?uri.buildUpon().appendQueryParameter(
    			ContactsContract.CALLER_IS_SYNCADAPTER, "true").build():uri;
    	}
    /**
     * Schedules AlarmReceiver broadcasts every two hours (7,200,000 ms), first at the stored
     * update time, then moves the stored time to two hours from now so the next call starts later.
     * A stored time already in the past fires at once, and the same request code and intent make a
     * new call replace the earlier alarm.
     */
    public static void startAlarm(Context mContext){
    	AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        final long TWO_HOURS_IN_MILLISEC = 7200000L;
        alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        long time = PrefHelper.getHomelessUpdateTime(mContext);
        PrefHelper.setHomelessUpdateTime(mContext,System.currentTimeMillis()+TWO_HOURS_IN_MILLISEC);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, time, TWO_HOURS_IN_MILLISEC, alarmIntent);
    }
    
    
     
	 /**
	  * Maps each phonebook entry's display name to the OR of the masks of all its numbers; for
	  * example numbers 067... and 050... give 14 | 8 = 14. Entries without a phone number are
	  * stored under a null key with mask 0, and entries sharing a display name overwrite each
	  * other, so the last one read wins.
	  */
	 public static HashMap<String,Integer> getAllContacts(Context mContext)    
	 {    
	     HashMap<String,Integer> ret = new HashMap<String,Integer>();
         ContentResolver cr = mContext.getContentResolver(); 
         Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null, null); 
         if (cursor.moveToFirst()) 
         { 
             do 
             { 
                 String id = cursor.getString(cursor.getColumnIndex(Contacts._ID)); 
                 String contactName = null;
                 int contactMask = 0;
                 
                 if (Integer.parseInt(cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) 
                 { 
                	 // The name is read from the entry's phone data rows (phone_v2 is the phone
                	 // mime type); the loop stops at the first non-null name.
                	 String vselection = ContactsContract.Data.CONTACT_ID + " = ? AND "; 
                     vselection += ContactsContract.Data.MIMETYPE + " = ?"; 
                     String[] vselectionArgs = { id, "vnd.android.cursor.item/phone_v2" }; 
                     Cursor pCur = cr.query(ContactsContract.Data.CONTENT_URI, 
                             null, 
                             vselection, 
                             vselectionArgs, null);
                     while (pCur.moveToNext() && contactName == null) 
                     {     
                    	 contactName = pCur.getString(pCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); 
                     } 
                     pCur.close();
                     
                     pCur = cr.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                             null, 
                             ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
                             new String[]{id}, null); 
                     while (pCur.moveToNext()) 
                     { 
                         String contactNumber = pCur.getString(pCur.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)); 
                         // The bits of every number are OR-ed together.
                         contactMask|=Bitmaps.getByPhoneNumber(contactNumber);
                     }
                     
                     pCur.close(); 
                 }
                 ret.put(contactName, contactMask);
             } while (cursor.moveToNext()) ; 
             
         }
         cursor.close();

         return ret;
	                 
	    } 
	
/**
 * Walks the phonebook like addToAll, keeping each entry's first number in a local list that is
 * then dropped, so nothing changes.
 */
public static void getAllNumber(Context mContext){
		
		ContentResolver cr = mContext.getContentResolver(); 
        Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null, null); 
        if (cursor.moveToFirst()) 
        { 
            ArrayList<String> alContacts = new ArrayList<String>(); 
            do 
            { 
                String id = cursor.getString(cursor.getColumnIndex(Contacts._ID)); 
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) 
                { 
                    Cursor pCur = cr.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                             null, 
                             ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
                             new String[]{id}, null); 
                    if (pCur.moveToNext()) 
                    { 
                        String contactNumber = pCur.getString(pCur.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER)); 
                        alContacts.add(contactNumber); 
                    }
                    
                    pCur.close(); 
                }     
            } while (cursor.moveToNext()) ;
        }
        cursor.close();
	}

/**
 * Runs reinit at most once for each setProfileChanged call, and clears the flag before the rebuild
 * starts.
 */
public synchronized static void reinitAfterProfileChanged(Context context){
	if(profileChanged == true){
		profileChanged = false;
		reinit(context);
	}
}

private static void addNewAccount(Context context, String accountType, String authTokenType) {
	final AccountManager mgr = AccountManager.get(context);
    // Requests an account of the given type from AccountManager; with no handler given the
    // callback runs on the main thread, and any failure is only printed.
    mgr.addAccount(accountType, authTokenType, null, null, null, new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                future.getResult();
                Log.i("Account was created");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }, null);
}

/**
 * Only marks a change; the rebuild waits for the next reinitAfterProfileChanged call.
 */
public static void setProfileChanged(){
	profileChanged = true;
}

}
