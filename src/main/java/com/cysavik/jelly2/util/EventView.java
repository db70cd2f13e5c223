/*
 * Collects the player's consent and phone number for a prize event and posts them to a server. The
 * agree button checks three things in order: the first radio option is chosen, the number is not
 * empty, and it has at least 9 characters. When all pass, a worker thread sends a form with the
 * selected mode and stage from GameDataManager and a CreateCRC checksum of the same fields. A
 * reply starting with OK shows the server's message and closes the screen once it is dismissed.
 */
package com.cysavik.jelly2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cysavik.jelly2.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers itself as the radio group's listener, so picking the second option closes the screen
 * instead of submitting.
 */
public class EventView extends Activity implements RadioGroup.OnCheckedChangeListener{
	private Button agree_btn;
	private RadioGroup radioGroup;
	/**
	 * The consent option; the agree button refuses to submit unless this one is checked.
	 */
	private RadioButton radio_0;
	private EditText numberEdit;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event);
		agree_btn = (Button)findViewById(R.id.event_agree_btn);
		radioGroup = (RadioGroup)findViewById(R.id.event_radio_group);
		radio_0 = (RadioButton)findViewById(R.id.event_radio_0);
		numberEdit = (EditText)findViewById(R.id.event_edittext);
		
		// Without this registration, choosing the second radio option would do nothing and the
		// screen could only be left another way.
		radioGroup.setOnCheckedChangeListener(this);
		
		agree_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Consent is checked before the phone number, so an unchecked option shows only
				// the consent alert even when the number field is empty.
				if(radio_0.isChecked()==false) {
					runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							new AlertDialog.Builder(EventView.this)
							.setTitle("알림")
							.setMessage("정보 제공에 동의하여 주세요")
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
						    	})
							.show();
						}
					});
					// Stops here so no phone check or request follows a refused consent.
					return;
				}
				
				// The number is sent exactly as typed; only its length is checked, so letters or
				// dashes pass if there are at least 9 characters.
				String phone_num = numberEdit.getText().toString();
				
				// An empty field gets its own prompt, separate from the too-short case below.
				if(phone_num.length()==0) {
					runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							new AlertDialog.Builder(EventView.this)
							.setTitle("알림")
							.setMessage("휴대폰 번호를 입력해 주세요.")
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
						    	})
							.show();
						}
					});
				} else if(phone_num.length()<9) {
					// Any non-empty entry shorter than 9 characters, for example "01012" with 5,
					// lands here and gets the "enter a correct number" alert.
					runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							new AlertDialog.Builder(EventView.this)
							.setTitle("알림")
							.setMessage("정확한 휴대폰 번호를 입력해 주세요.")
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
						    	})
							.show();
						}
					});
				} else {
					// Read for selMode and selStage, the mode and stage the player has picked in
					// the game.
					GameDataManager gdManager = GameDataManager.sharedObject(getApplicationContext());
					// The base address comes from the "jelly2.server" system property, with a
					// built-in host used when it is unset; the event path is appended to either.
					String serverURL = System.getProperty("jelly2.server", "http://203.0.113.10:8080") + "/game/jellyfactory/event_gift.aspx";
					// Android refuses network calls on the UI thread: the form posts from its own thread
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								HttpPost formPost = new HttpPost(serverURL);
						
								long now = System.currentTimeMillis();
								// Raw, unencoded copy of the same fields in the same order as the
								// form below; only this string is checksummed, so the server can
								// rebuild it from the decoded form values and compare.
								String valueStr = "__os=ANDROID&__bundle="+EventView.this.getPackageName()+"&__t="+now
													+ "&diff=" + (gdManager.selMode+1) + "&stage="+(gdManager.selStage+1)
													+ "&phone="+phone_num;
											
								ArrayList<BasicNameValuePair> formValuePairs = new ArrayList<BasicNameValuePair>();
								formValuePairs.add(new BasicNameValuePair("__os", "ANDROID"));
								formValuePairs.add(new BasicNameValuePair("__bundle", EventView.this.getPackageName()));
								formValuePairs.add(new BasicNameValuePair("__t", ""+now));
								// Mode and stage are zero-based in GameDataManager and sent
								// one-based, so selMode 0 with selStage 4 goes out as diff=1 and
								// stage=5.
								formValuePairs.add(new BasicNameValuePair("diff", ""+(gdManager.selMode+1)));
								formValuePairs.add(new BasicNameValuePair("stage", ""+(gdManager.selStage+1)));
								formValuePairs.add(new BasicNameValuePair("phone", phone_num+""));
						
								// The checksum is sent as a signed int in decimal, since CreateCRC
								// can return a negative value when bit 31 is set.
								formValuePairs.add(new BasicNameValuePair("__crc", ""+CreateCRC(valueStr)));
						
								// UTF-8 URL encoding of the pairs, separate from the unencoded
								// string the checksum was built from.
								formPost.setEntity(new UrlEncodedFormEntity(formValuePairs, "UTF-8"));
						
								HttpClient client = new DefaultHttpClient();
						
								// Blocking call, which is why the whole request runs on this
								// thread rather than in onClick.
								HttpResponse responsePOST = client.execute(formPost);
								InputStream content = responsePOST.getEntity().getContent();
								StringBuffer sb = new StringBuffer();
						    	// Reads the reply in 1024-byte chunks until read returns -1,
						    	// turning each chunk into a string with the platform charset.
						    	while(true) {
						    		byte[] buffer = new byte[1024];
						    		int result = content.read(buffer);
						    		if(result==-1) {
						    			break;
						    		}
						    		String value = new String(buffer, 0, result);
						    		sb.append(value);
						    	}
						    	String msg = sb.toString();
						    	// Frees the client's connections once the body has been read,
						    	// before the reply is parsed.
						    	client.getConnectionManager().shutdown();
				    	
						    	System.out.println("content = " + sb.toString());
				    	
						    	// The reply is expected as a status word, one separator character,
						    	// then text; for "OK" the text begins at index 3 and is shown
						    	// as-is.
						    	if(msg.substring(0, 2).equals("OK")) {
							
									System.out.println(msg.substring(3));
							
									// Dialogs must be built on the UI thread, so the reply
									// handling hops back from the worker thread here.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											new AlertDialog.Builder(EventView.this)
											.setTitle("알림")
											.setMessage(msg.substring(3))
											.setPositiveButton("확인", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													dialog.dismiss();
													// Closing the screen only after the success alert is
													// dismissed lets the player read the server's
													// message first.
													finish();
												}
											})
											.show();
										}
									});
								} else if(msg.substring(0, 5).equals("ERROR")) {
									System.out.println(msg.substring(6));
									// For an ERROR reply the server's text is only printed; the
									// player sees a fixed retry message. Replies starting with
									// neither word show nothing.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											new AlertDialog.Builder(EventView.this)
											.setTitle("알림")
											.setMessage("네트워크 상태가 고르지 않아 오류가 발생 하였습니다. 다시 시도해 주세요.")
											.setPositiveButton("확인", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													dialog.dismiss();
												}
										    })
										    .show();
										}
									});
								}
							} catch (Exception e) {
						
							}	
						}
					}).start();
				}
			}
		});
		
	}
	// Adler-32 style checksum over the string's bytes
	public int CreateCRC(String value) 
	{
	    // s1 starts at 1 and s2 at 0, so an empty string gives (0 << 16) | 1 = 1.
	    int s1 = 1, s2 = 0;
	    int n, index = 0, val;

	 byte[] bytes=value.getBytes();
	 // The loop count comes from the string's character count, not the byte array's length; the
	 // two agree for single-byte text such as the ASCII fields built above.
	 int length=value.length();

	    while (length > 0)
	    {
	        // Works in blocks of at most 5552 bytes, the largest run for which the Adler-32 sums
	        // cannot overflow an int before the modulo step.
	        n = length < 5552 ? length : 5552;
	        length -= n;
	        while (--n >= 0)
	        {    
	            val = bytes[index++] & 0xff;
	            s1 = s1 + val;
	            s2 = s2 + s1;
	        }
	        // 65521 is the largest prime below 65536, which keeps each sum within 16 bits after
	        // reduction.
	        s1 %= 65521;
	        s2 %= 65521;
	    }
	 
	    // Packs s2 into the high half and s1 into the low half; for "a" (byte 97) s1 = 98 and s2 =
	    // 98, giving 98 * 65536 + 98 = 6422626.
	    return (s2 << 16) | s1;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the group's current selection rather than checkedId; only the second option
		// reacts, and the first leaves the screen open for the agree button.
		switch(group.getCheckedRadioButtonId()) {
			case R.id.event_radio_1:
				this.finish();
				break;
			default:
				break;
		}
	}
}
