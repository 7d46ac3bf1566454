/*
 * Shows one web page in a WebView, chosen by intent extras that also pick the layout, an optional
 * heading and whether the home button shows. The URL is either appended to the static-pages base
 * URL or taken as given, and the keyword "newsletter" is swapped for a configured external
 * address. onCreate checks connectivity first. When online it shows a blocking spinner, sets up
 * the WebView and starts loading, and the WebViewClient closes the spinner when a page finishes or
 * an SSL error occurs. When offline an alert's button closes the activity; market, mailto and tel
 * links are handed to other apps.
 */
package com.ibm.de.ish.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.utils.Utils;

public class HilfeActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Shared by onCreate's error handlers and the WebViewClient callbacks; it is created before
	 * any layout or network work, so it exists whichever branch onCreate takes.
	 */
	private ProgressDialog progressDialog;
	private final String TAG = HilfeActivity.class.getSimpleName();
	/**
	 * Final address to load, resolved once in onCreate from the extras.
	 */
	private String url;
	public static final String EXTRA_HEADING_SIZE = "extra_heading_size";
	public static final String EXTRA_HEADING_SIZE_MEDIUM = "extra_heading_size_medium";

	SharedPreferences sharedPreferences;
	
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("unused")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.progressDialog = new ProgressDialog(this);
        
        /*
         * use special xml layout file with larger title size?
         */
        String title_size = getIntent().getExtras().getString(EXTRA_HEADING_SIZE);
        // Only an exact match with EXTRA_HEADING_SIZE_MEDIUM picks the medium-title layout; a
        // missing or different value falls back to the standard one.
        if (title_size!=null && title_size.equals(EXTRA_HEADING_SIZE_MEDIUM))
        	setContentView(R.layout.hilfe_medium_title);
        else
            setContentView(R.layout.hilfe);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.sharedPreferences = getSharedPreferences("DataStore", MODE_PRIVATE);

        // Without a heading extra the TextView keeps whatever text the layout gives it.
        String heading = getIntent().getExtras().getString("heading");
        if (heading != null) {
            TextView mTextView = findViewById(R.id.textView_Heading_Hilfe);
            mTextView.setText(heading);
        }

        // Bundle.getBoolean yields false for an absent key, so the home button stays visible
        // unless the caller asks otherwise.
        boolean hideHomeButton = getIntent().getExtras().getBoolean("hideHomeButton");
        if (hideHomeButton) findViewById(R.id.button_home).setVisibility(View.INVISIBLE);

        String baseURL = getString(R.string.staticPages_base_url);
        boolean relativeURL = getIntent().getExtras().getBoolean("relativeURL");
        // Plain concatenation: relativeURL true with "hilfe-seite-2.cml" gives the base URL
        // followed directly by "hilfe-seite-2.cml", so any separating slash has to come from the
        // base URL string.
        if (relativeURL)
            this.url = baseURL + getIntent().getExtras().getString("url");
        else {
            this.url = getIntent().getExtras().getString("url");
            // Compared case-insensitively, so "Newsletter" or "NEWSLETTER" also map to the
            // external newsletter address.
            if(this.url.equalsIgnoreCase("newsletter")){
            	this.url = getString(R.string.newsletter_external_url);
            }
        }

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network; a connection that is still being
        // set up already counts as online.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        

        if (isConnected) {
        	// The spinner is not cancelable, so it stays until onPageFinished, onReceivedSslError
        	// or one of the catch blocks below dismisses it.
        	bringUpProgressDialog(this.progressDialog);

            // Must run before loadUrl, because setupWebView is what assigns webView.
            setupWebView();

            try {

                if (relativeURL) {
                    webView.loadUrl(this.url);
                } else {
                    webView.loadUrl(this.url);
                }
                
            } catch (Exception e) {

                Log.d(TAG,
                        "Exception caught while trying to access or display the URL.",
                        e);

                // Dismissal is wrapped so a failure while closing the dialog cannot escape
                // onCreate.
                try {
                    this.progressDialog.dismiss();
                } catch (Exception e1) {}

            } catch (Throwable t) {

                Log.d(TAG,
                        "Throwable caught while trying to access or display the URL.",
                        t);

                try {
                    this.progressDialog.dismiss();
                } catch (Exception e1) {}

            }
        } else {
        	// The alert is held by the Utils singleton, so the listener closes it there and then
        	// finishes, returning the user to the previous screen.
        	View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                	Utils.getInstance().getDialogInstance().dismiss();
                	HilfeActivity.this.finish();
                }
            };
            Utils.getInstance().showAlertDialog(this, "Kein Internet!", "Bitte \u00fcberpr\u00fcfen Sie Ihre Internet-Verbindung.","Ok",null,listener,null,getLayoutInflater(),true,-1L,false);
        }
    }
    
    /**
     * Turns the given dialog into an indeterminate spinner with the please_wait text and shows it;
     * setCancelable(false) stops the back key from closing it.
     */
    public void bringUpProgressDialog(ProgressDialog progressDialog){
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));

        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void setupWebView() {
    	
    	webView = findViewById(R.id.webView_Einreichung_Hilfe);
    	
        // A minimal initial scale paired with the wide viewport; pinch zoom stays available
        // through built-in zoom while the on-screen zoom buttons are hidden.
        webView.setInitialScale(1);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21 on; older devices keep the WebView default.
        if(Build.VERSION.SDK_INT>=21){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        /*
         * Hands special URL schemes to other apps, handles SSL errors
         * and hides the progress dialog once a page has loaded.
         */
        
        webView.setWebViewClient(new WebViewClient() {
        	 // Returning true keeps the WebView from loading the URL itself; false lets it load
        	 // normally. For example, "tel:123" opens the dialer and yields true, while an https
        	 // link yields false and loads in place.
        	 public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		        boolean returnBool = true;
    		        try {
    		            // Unknown URL Scheme (eg. market://market/app_search?q=bob)
    		            if (url.startsWith("market:")) {
    		                Intent intent = new Intent(Intent.ACTION_VIEW);
    		                intent.setData(Uri.parse(url));
    		                startActivity(intent);
    		            }
    		            else if (url.startsWith("mailto:")) {
    		                // Recipients, CC, subject and body from the mailto link are copied
    		                // into an ACTION_SEND intent for a mail app.
    		                MailTo mailto = MailTo.parse(url);

    		                Intent emailIntent = new Intent(Intent.ACTION_SEND);
    		                emailIntent.setType("message/rfc822");
    		                String mail_recipient = mailto.getTo();
    		                if (mail_recipient!=null)
    		                	emailIntent.putExtra(Intent.EXTRA_EMAIL, mail_recipient.split(", "));
    		                String mail_cc = mailto.getCc();
    		                if (mail_cc!=null)
    		                	emailIntent.putExtra(Intent.EXTRA_CC, mail_cc.split(", "));
    		                emailIntent.putExtra(
    		                        android.content.Intent.EXTRA_SUBJECT,
    		                        mailto.getSubject());
    		                emailIntent.putExtra(Intent.EXTRA_TEXT,
    		                        mailto.getBody());
    		                startActivity(emailIntent);
    		            }
    		            else if(url.startsWith("tel:")) {
    		            	startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    		            }
    		            else {
    		                returnBool = false;
    		            }
    		        }
    		        catch (Exception e) { e.printStackTrace(); returnBool = false; }

    		        return returnBool;
    		    }

        	
        	@Override
			public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
        		try{
                	 // The spinner is closed here because a page rejected for its certificate
                	 // never reaches onPageFinished through this load.
                	 progressDialog.dismiss();
                }catch(Exception ex){}
        		Toast.makeText(HilfeActivity.this, "Das Serverzetifikat ist nicht vertrauensw\u00fcrdig. Die Seite kann nicht angezeigt werden.", Toast.LENGTH_LONG).show();
        		// The default WebViewClient implementation cancels the request, so the page is not
        		// shown.
        		super.onReceivedSslError(view, handler, error);
        	}

        	@Override
        	public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try{
                	// Runs for every finished page, including ones reached later through links,
                	// and closes the spinner each time.
                	progressDialog.dismiss();
                } catch(Exception ex){}
            }
        	
        });
       
        
    }
    
    @SuppressWarnings("UnusedParameters")
	public void onClickHome(View v){
		// Home navigation is delegated to OnClickHome, the same way HilfeMainActivity does it.
		new OnClickHome(this).onClickHome();
	}
}
