/*
 * Handles any uncaught exception: it prints the stack trace to stderr and the log, restarts
 * IntroActivity in a new, cleared task with the trace in two extras, and then ends the process.
 */
package com.alleno.photo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	Context context;
    
	private Thread.UncaughtExceptionHandler defaultUEH; 
    
	//생성자
	public DefaultExceptionHandler(Context _ctx)
	{
		context = _ctx;
	}
    
    public void uncaughtException(Thread t, Throwable e)
    {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        System.err.println(stacktrace);

        // FLAG_ACTIVITY_NEW_TASK lets this start even from a context that is not an Activity.
        Intent intent = new Intent(context, IntroActivity.class);
            
        //실행중이던 Activity.들을 다지우고 다시 IntroActivity실행
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String txt = result.toString();
        intent.putExtra("uncaughtException", stacktrace);
        intent.putExtra("stacktrace", txt);
        Log.e("Error", txt);
        // System.exit(0) follows at once, so the stored Context is the only way the restart
        // reaches the app.
        context.startActivity(intent);
        //프로세스 종료
        System.exit(0);
    }
}
