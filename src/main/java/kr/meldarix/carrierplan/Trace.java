package kr.meldarix.carrierplan;

import android.util.Log;

public class Trace {
    /**
     * 참인 경우 추적 로그를 표시합니다
     * 
     */
    public static boolean TRACE = true;

    /**
     * 오류 몬스터를 생성합니다 ←_←
     * 
     * @param obj
     *            오류 정보
     * @return 오류 코드
     */
    public static int error(final Object obj) {
        // Created at Log.ERROR level and not gated by TRACE.
        return Bug.create(Log.ERROR, obj).getCode();
    }

    /**
     * 오류 몬스터를 생성합니다 ←_←
     * 
     * @param throwable
     *            예외 정보
     * @return 오류 코드
     */
    public static int error(final Throwable throwable) {
        return Bug.create(Log.ERROR, throwable).getCode();
    }

    /**
     * 추적 로그를 생성합니다
     * 
     * @param msg
     *            추적 로그 메시지
     */
    public static void d(final String msg) {
        // Logs whether TRACE is set or not. Callers test TRACE first so the message is not built
        // when tracing is off.
        LogHelper.trace(Log.DEBUG, msg);
    }

    /**
     * 추적 로그를 생성합니다
     * 
     * @param format
     *            추적 로그 형식
     * @param args
     *            추적 로그 인자
     */
    public static void d(final String format, final Object... args) {
        LogHelper.trace(Log.DEBUG, format, args);
    }

}
