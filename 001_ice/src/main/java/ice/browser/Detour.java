package ice.browser;

import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/* Renders a detour page built from a template in place of the first
 http request; later requests go through unchanged. */



public class Detour implements PropertyChangeListener {
    public static final String TEMPLATE="resources/detour_template.html";
    public static final String PLACEHOLDER="[[ORIG_DEST]]";
    /**
     * The instance is created when the class loads. getInstance hands out this same object each
     * time.
     */
    private static Detour instance=new Detour();
    /**
     * A one-shot flag shared by all bases and viewports. Once go() takes a detour it stays false
     * for the life of the class.
     */
    private static boolean shouldDetour=true;
    private static StormBase base;                          //set in getInstance
    private static boolean LOCAL_DEBUG=false;

    protected Detour(){};


    /**
     * Each call replaces the shared base, so go() renders into whichever base was passed last.
     * Each call also adds the listener to that base.
     */
    public static Detour getInstance(StormBase sb){
        if(instance==null) instance=new Detour();
        base=sb;   //always give it a new base (the one passed in)
        base.addPropertyChangeListener(instance,null);

        return instance;
    }

    /**
     * Only reads the flag. Only go() clears it.
     */
    public static boolean firstExternalRequest(){
        if(!shouldDetour){
            //someone already used it, respect that
            trace("Detour has already been taken");
        }
        return shouldDetour;
    }

    /**
     * This is a plain substring test, so https and any destination that contains "http" anywhere
     * count. A null destination throws.
     */
    public static boolean isHTTPRequest(String destination){
        if(destination.indexOf("http")<0){
            //could be a file:// , data:// or something else. That turns off the detour
            trace("Detour not required for non-http request");
            return false;
        }else {
            return true;
        }
    }

    public static boolean shouldDetour(String destination){
        if(firstExternalRequest() && isHTTPRequest(destination)){
            return true;
        }else{
            return false;
        }
    }


    /**
     * When no detour is due, the destination is rendered directly. After a detour attempt the flag
     * is cleared even if the template failed and the original destination was rendered instead, so
     * the detour is tried at most once.
     */
    public static void go(String destination, String viewport){
        if(!shouldDetour(destination)){
            base.renderContent(destination,null,viewport);

        }else {

            trace("Making a detour. Original destination: "+destination);
            try{
                base.renderContent(getDetourPage(destination),viewport);
            }catch(java.io.IOException ioe){
                base.renderContent(destination,null,viewport);
            }

            shouldDetour=false;
        }
    }



    private static void trace(String message){
        if(ice.debug.Debug.trace){
            ice.debug.Debug.trace(message);
        }else if(LOCAL_DEBUG){
            System.out.println("[ICEreader Detour]\n  "+message);
        }
    }


    //load up the template and return a content loader for it
    private static ContentLoader getDetourPage(String destination) throws java.io.IOException {

        ClassLoader loader=Detour.class.getClassLoader();

        // The template is looked up with the class loader of this class; a missing one fails as
        // an IOException, so that go() renders the destination itself.
        InputStream inputStream=
            loader.getResourceAsStream(TEMPLATE);
        if(inputStream==null) throw new IOException("Detour template not found: "+TEMPLATE);
        StringBuffer buff=new StringBuffer();
        BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));


        while(true){
            String tmp=reader.readLine();
            if(tmp==null){
                break;
            }
            // Each line is ended with '\n', whatever line endings the template used.
            buff.append(tmp+"\n");
        }
        reader.close();

        //replace placeholder
        String modifiedPage=replace(buff.toString(), PLACEHOLDER,escapeHtml(destination));
        // Encoded with the platform default charset.
        InputStream in = new ByteArrayInputStream(modifiedPage.getBytes());

        return new ContentLoader(null,in,"text/html");
    }

    private static String escapeHtml(String text){
        StringBuffer out=new StringBuffer(text.length());
        for(int i=0;i<text.length();i++){
            char c=text.charAt(i);
            switch(c){
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * After each replacement the scan goes on after the inserted text, so a new string that holds
     * the old one is not replaced again.
     */
    private static String replace(String orig, String oldString, String newString){
        int startIndex=orig.indexOf(oldString);
        String newOrig=orig;
        while(startIndex >=0){
            StringBuffer buff=new StringBuffer();
            buff.append(newOrig.substring(0,startIndex));
            buff.append(newString);
            buff.append(newOrig.substring(startIndex+oldString.length()));

            newOrig=buff.toString();
            startIndex=newOrig.indexOf(oldString,startIndex+newString.length());
        }

        return newOrig;
    }

    public void propertyChange(PropertyChangeEvent e) {
        String name = e.getPropertyName();
        // The property name is compared by reference, so this matches only when the event carries
        // the same String instance as the literal.
        if(name == "location") {
            Viewport v = (Viewport) e.getSource();
            String loc = v.getLocation();
            trace("Location: " + loc);
            if(!Detour.shouldDetour(loc)){
                return;
            }else{
                Detour.go(v.getLocation(),v.getId());
            }
        }
    }


}
