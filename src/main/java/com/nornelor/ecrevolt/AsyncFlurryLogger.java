/*
 * Logs one Flurry analytics event off the UI thread: the constructor or setData stores a title and
 * two strings, and doInBackground builds a one-entry parameter map from them for
 * FlurryAgent.logEvent. Arguments passed to execute are ignored.
 */
package com.nornelor.ecrevolt;

import android.os.AsyncTask;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AsyncFlurryLogger extends AsyncTask<String, Integer, Integer>{

    String m_cEventTitle;
    String m_cParam1;
    String m_cParam2;
    
    public AsyncFlurryLogger( String eventTitle, String param1, String param2 )
    {
        m_cEventTitle = "";
        m_cParam1 = "";
        m_cParam2 = "";
        // setData replaces these empty defaults with the arguments exactly as given.
        setData( eventTitle, param1, param2 );
    }
    
    public void setData( String eventTitle, String param1, String param2 )
    {
        m_cEventTitle = eventTitle;
        m_cParam1 = param1;
        m_cParam2 = param2;
        Log.d("AsyncFlurryLogger call","AsyncFlurryLogger()");
    }

    @Override 
    public void onPreExecute()
    {        
    }
    @Override
    protected Integer doInBackground(String... params)
    {
        Log.d("native call","logFlurryEvent ev="+m_cEventTitle +" val="+m_cParam1+" val2="+m_cParam2);
        Map<String, String> eventParams = new HashMap<String, String>();
        // A non-empty param2 makes param1 the key, so ("level","3") gives {level=3}; otherwise
        // param1 goes under the fixed key "val".
        if( m_cParam2.length() > 0 )
        {
            eventParams.put( m_cParam1, m_cParam2 );
        }
        else
        {
            eventParams.put( "val", m_cParam1 );
        }
        FlurryAgent.logEvent( m_cEventTitle, eventParams );        
        // onPostExecute ignores the result.
        return null;
    }   

    @Override
    protected void onPostExecute(Integer result)
    {
    }

    @Override
    protected void onCancelled()
    {
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
    }
}
