/*
 * Shows a fixed Dutch "about" page. The page is built as an HTML string, turned into styled text
 * and put in a TextPlus view with clickable links. When the analytics flag is on, opening the page
 * is logged as an event. The action bar gets an up arrow, a green background and a logo. Choosing
 * any menu item, including the up arrow, closes the activity.
 */
package nl.jalveria.leesditboek;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.renbevex.uihelper.TextPlus;

public class infoActivity extends BaseActivity {


        @Override
        protected void onCreate (Bundle savedInstanceState) {


            //Standard onCreate item
            super.onCreate(savedInstanceState);
            // The layout must be set before findViewById below, or the view lookup returns null.
            setContentView(R.layout.text_view);
            // Analytics is sent only when the app-wide useFlurry flag is on.
            if (LeesDitBoekApp.useFlurry) {
            	FlurryAgent.logEvent("Show info");
            }
            
            //Html code with about text
            String kAboutText = "<h1>Over deze app</h1>   <br>Met de Lees dit boek-app kunt u boeken lezen die nog gaan verschijnen of zojuist verschenen zijn. Van elk boek is een leesfragment beschikbaar gesteld, van sommige titels zelfs (tijdelijk) het complete werk. De selectie van de titels is door de deelnemende uitgeverijen gemaakt en wordt wekelijks ververst.<br><br>" +
            		                                                  "Deze app is bedacht door Acme Media en ontwikkeld in samenwerking met" + " <a href=\"http://www.sample-studio.example\">Sample Studio.</a>" + "<br><br>" +
                                                                      "Voor vragen en opmerkingen kunt u mailen naar"+ " <a href=\"mailto:info@voorbeeldapp.example\">info@voorbeeldapp.example.</a>"+"<br><br>" +
                                                                      "De gehele inhoud van deze app is beschermd door het auteursrecht. Verveelvoudiging en/of openbaarmaking, anders dan voor eigen niet-commercieel gebruik is niet toegestaan."+"<br><br>" +
                                                                      "Hoewel de inhoud van deze app met de grootste zorgvuldigheid is samengesteld, is het mogelijk dat informatie onvolledig is en/of onjuistheden bevat. Wij aanvaarden geen enkele aansprakelijkheid voor directe of indirecte schade, van welke aard dan ook, voortvloeiende uit het gebruik van deze app en/of de aangeboden inhoud."+"<br><br>" +
                                                                      "Voor meer informatie zie"+" <a href=\"http://www.voorbeeldapp.example\">www.voorbeeldapp.example</a><br><br>" +
                                                                      "\u00a9 2013 Acme Media" +
                                                                      "";
         
            //Find the TextView object in the presentation
            TextPlus t = (TextPlus) findViewById(R.id.textView1);
            
            //Set the TextView with the HTML text
            t.setText(Html.fromHtml(kAboutText));

            //Set the TextView to clickable mode
            t.setMovementMethod(LinkMovementMethod.getInstance());

            // The up arrow shows up as a menu item selection, which onOptionsItemSelected handles
            // by closing the page.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bar));
            
            getSupportActionBar().setIcon(R.drawable.logo_options);


    }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
           // Logs the title of the selected item for debugging.
           Log.d("MENU", "Cliced MenuItem is " + item.getTitle());
            // Every item closes the page, not just the up arrow; the event is still passed on to
            // the superclass afterwards.
            this.finish(); 

            return super.onOptionsItemSelected(item);
        }
    }
