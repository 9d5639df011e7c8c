package kr.meldarix.carrierplan;

import android.util.Log;

/**
 * 로그 헬퍼 클래스
 */
public class LogHelper
{
    //--------------------------------------------------------------------------------

    /**
     * 최근 클래스명
     */
    private static String _className;

    /**
     * 최근 메소드명
     */
    private static String _methodName;

    //--------------------------------------------------------------------------------

    /**
     * 로그를 기록한다.
     * @param priority 우선 순위
     * @param msg 메시지
     * @param e 예외
     * @param args 추가 인자 배열
     */ 
    private static synchronized void log(int priority, String msg, Throwable e, Object... args)
    {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        
        StackTraceElement stack = null;
        for (int i = 2; i < stacks.length; i++)
        {
            StackTraceElement s = stacks[i];
            
            if
            (
                   !s.getClassName().startsWith(Bug.class.getName())
                && !s.getClassName().startsWith(LogHelper.class.getName())
                && !s.getClassName().startsWith(Trace.class.getName())
            )
            {
                stack = s;
                break;
            }
        }

        String className = stack.getClassName();
        String methodName = stack.getMethodName();
        int lineNo = stack.getLineNumber();

        boolean isMethodChanged = !className.equals(_className) || !methodName.equals(_methodName);

        if (isMethodChanged)
        {
            Log.println(priority, C.TAG, String.format("%s.%s #%s", className, methodName, lineNo));
        }
        _className = className;
        _methodName = methodName;

        if (msg != null)
        {
            Log.println(priority, C.TAG, String.format("  #%3d: %s", lineNo, msg));
        }
        
        if (e != null)
        {
            Log.println(priority, C.TAG, String.format("  #%3d", lineNo));
            Log.println(priority, C.TAG, Log.getStackTraceString(e));
        }
        
        if (args.length > 0)
        {
            Log.println(priority, C.TAG, String.format("  #%3d", lineNo));

            for (Object arg : args)
            {
                Log.println(priority, C.TAG, String.format("      + %s", arg));
            }
        }
    }

    /**
     * 버그를 기록한다.
     * @param bug 버그
     */
    protected static void bug(Bug bug)
    {
        log(bug.getPriority(), String.format("code = %s, data = %s", bug.getCode(), bug.getData()), bug.getThrowable());
    }
    
    /**
     * 디버깅을 위한 로그를 기록한다.
     * @param priority 우선 순위
     * @param msg 메시지
     */
    protected static void trace(int priority, String msg)
    {
        log(priority, msg, null);
    }
    
    /**
     * 디버깅을 위한 로그를 기록한다.
     * @param priority 우선 순위
     * @param format 포멧
     * @param args 인자 배열
     */
    protected static void trace(int priority, String format, Object... args)
    {
        log(priority, String.format(format, args), null);
    }
}
