package com.draledex.commonlib.util;

import com.draledex.commonlib.database.SQLHelper;

import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * timeout처리 . 작업을 진행하다 타임 아웃이 오면 등록된 콜백 메소드실행. 싱글턴으로 구현
 * <p>
 * ex.run time close
 * <p>
 * When waiting network io,i hope if happened timeout i want disconnect the 
 * connection.
 * But, when waiting networkIO, thread blocked. So I'd implement this. Act like thread
 * close scheduler.
 * <p>
 * 
 */
public class TimeLimiter extends Thread {
    /** 싱글턴 */
    private static TimeLimiter instance =null;

    /** 감시 쓰레드  주기 - default 1 minute */
    private long observingTerm = 1 * 60 * 1000;

    /** 스레드 start 여부 */
    private boolean started = false;

    /** 관리할 쓰레드 */
    private Hashtable threadMap = new Hashtable();

    /** 기본적으로 singleton */
    private TimeLimiter() {
    }

    /**
     * @return static 객체
     */
    public static synchronized TimeLimiter getInstance() {
        // Synchronized so only one instance exists and its watcher thread is started once, on
        // first use.
        if (instance ==null) {
            instance = new TimeLimiter();
            instance.start();
        }

        return instance;
    }

    public static void main(String[] args) throws Exception {
        Socket socket = new Socket("203.0.113.10", 715);
        TimeLimiter timeLimiter = TimeLimiter.getInstance();
        // validate runs at thread start and then every observingTerm (60 s by default). A 10 s
        // timeout therefore closes this socket at the first check after expiry, about 60 s in.
        String id = timeLimiter.regist(socket, 10 * 1000, "close");
        try{
            socket.getInputStream().read();
        } catch(Exception e) {
        } finally{
            // Unregistering in finally keeps a socket that answered in time from being closed
            // later.
            timeLimiter.unregist(id);
        }

        System.out.println("THREAD END");
    }

    /**
     * when you call sleep method, need to regist to time limiter
     * @param o
     * @param timeoutMillisec
     * @param methodName
     * @throws Exception
     */
    public synchronized String regist(Object o, long timeoutMillisec,
        String methodName) throws Exception {
        // The timeout is counted from this construction, before the method lookup.
        ObservedTarget ot = new ObservedTarget(o, timeoutMillisec, methodName);

        // Only a public no-argument method, including an inherited one, matches. An unknown name
        // makes getMethod throw NoSuchMethodException before anything is stored.
        Method m = o.getClass().getMethod(methodName,null);
        if (m ==null) {
            throw new Exception("WRONG METHOD NAME");
        }

        // An entry with an equal id replaces the earlier one.
        threadMap.put(ot.getId(), ot);

        return ot.getId();
    }

    public void run() {
        // A second call to run, for example a direct one, returns at once instead of starting
        // another loop.
        if (started) {
            return;
        }

        started = true;

        while (!isInterrupted()) {
            validate();

            try {
                // observingTerm is read on every pass, so a new value applies from the next sleep.
                sleep(observingTerm);
            } catch (Exception e) {
            }
        }
    }

    public void setObservingTerm(long observingTerm) {
        // A target fires between its timeout and timeout + observingTerm after registration. For
        // example, a 10 s timeout with a 60 s term fires between 10 s and 70 s.
        this.observingTerm = observingTerm;
    }

    /**
     * @param id regist 시 받은 ID
     */
    public synchronized void unregist(String id) {
        // An unknown or already-fired id has no effect. A null id throws NullPointerException from
        // Hashtable.
        threadMap.remove(id);
    }

    /**
     * 등록 시간과 현재의 시간의 차이가 타임아웃을 지난 아이들을 종료시켜준다. 해당 사용자 쓰레드에 등록된 method를
     * invoke 한다
     */
    public void validate() {
        // The lock is held while callbacks run, so regist and unregist wait until every due
        // callback returns.
        synchronized (this) {
            ArrayList al = new ArrayList();
            Enumeration ems = threadMap.elements();

            while (ems.hasMoreElements()) {
                ObservedTarget ot = (ObservedTarget) ems.nextElement();

                // A target is due strictly after registTime + timeout. Registered at 1000 ms with
                // 500 ms, it fires once the clock passes 1500 ms.
                if ((ot.getRegistTime() + ot.getTimeoutMillisec()) < System.currentTimeMillis()) {
                    try {
                        Object oObserved = ot.getTarget();
                        Class clsObserved = oObserved.getClass();
                        Method m = clsObserved.getMethod(ot.getInvokeMethodName(),
                                null);
                        m.invoke(oObserved, null);
                        // Only a successful invoke removes the entry. One whose method throws
                        // stays registered and is retried on every pass.
                        al.add(ot.getId());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Removal waits until the walk ends so the map is not changed while it is enumerated.
            for (int i = 0; i < al.size(); i++) {
                threadMap.remove(al.get(i));
            }
        }
    }

    /**
     * run method를 invoke 할 object와 method의 메타정보 타임아웃 설정
     */
    class ObservedTarget {
        /** 쓰레드 ID */
        private String id;
        
        /** 실행 메소드 이름 */
        private String invokeMethodName;
        
        /** 실행 대상 객체 */
        private Object target;
        
        /** 등록 시간 */
        private long registTime;
        
        /** timoue millisec */
        private long timeoutMillisec;

        /**
         * 생성자
         */
        public ObservedTarget(Object target, long timeoutMillisec, String invokeMethodName) {
            // regist returns this id and unregist needs it.
            this.id = SQLHelper.getSequance(0);
            this.target = target;
            this.registTime = System.currentTimeMillis();
            this.timeoutMillisec = timeoutMillisec;
            this.invokeMethodName = invokeMethodName;
        }

        public String getId(){
            return this.id;
        }
        
        public String getInvokeMethodName() {
            return invokeMethodName;
        }

        public long getRegistTime() {
            return registTime;
        }

        public Object getTarget() {
            return target;
        }

        public long getTimeoutMillisec() {
            return timeoutMillisec;
        }
        
        public void setId(String id){
            this.id = id;
        }

        public void setInvokeMethodName(String invokeMethodName) {
            this.invokeMethodName = invokeMethodName;
        }

        public void setRegistTime(long registTime) {
            this.registTime = registTime;
        }

        public void setTarget(Object target) {
            this.target = target;
        }

        public void setTimeoutMillisec(long timeoutMillisec) {
            this.timeoutMillisec = timeoutMillisec;
        }
    }
}
