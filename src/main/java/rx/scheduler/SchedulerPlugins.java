package rx.scheduler;

import hook.Hook;

import io.reactivex.rxjava3.exceptions.Exceptions;

import java.util.Objects;
import java.util.concurrent.Callable;

import scheduling.Scheduler;

/**
 * Each hook field is read once into a local, so a concurrent change cannot swap the hook between
 * the null check and its use.
 */
public final class SchedulerPlugins {

    /**
     * 스케줄러 계산 후크 객체
     */
    private static volatile Hook<Scheduler, Scheduler> schedulerHook;

    /**
     * 스케줄러 초기화 후크 객체
     */
    private static volatile Hook<Callable<Scheduler>, Scheduler> initHook;

    /**
     * {@link Hook} 내부 메서드<br>
     * 해당 플러그인 종류에 따른 {@link Hook} 위임 메서드
     *
     * @param f 적용할 {@link Hook}
     * @param t 파라미터
     * @param <T> 파라미터 타입
     * @param <R> 반환 타입
     * @return 후크 반환값
     */
    static <T, R> R applyHook(Hook<T, R> f, T t) {
        try {
            // 각 플러그인의 후크를 적용해서 반환하는 구조
            return f.apply(t);
        } catch (Throwable ex) {
            // Errors and RuntimeExceptions pass through unchanged, and checked exceptions are
            // wrapped in a RuntimeException.
            throw Exceptions.propagate(ex);
        }
    }

    // 초기화 후크를 적용하고, 결과가 null이면 예외를 던진다.
    static Scheduler applyInitHook(Hook<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> callable) {
        // An init hook that returns null is rejected, just like a null from the Callable.
        Scheduler v = applyHook(f, callable);
        if (v == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return v;
    }

    // Callable을 호출해 스케줄러를 얻고, 결과가 null이면 예외를 던진다.
    static Scheduler callScheduler(Callable<Scheduler> s) {
        // The NullPointerException below is thrown inside the try. Propagate rethrows it as it is.
        try {
            Scheduler sh = s.call();
            if (sh == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return sh;
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> s) {
        Objects.requireNonNull(s, "scheduler == null");
        Hook<Callable<Scheduler>, Scheduler> f = initHook;
        // 후크가 등록되지 않으면 별도의 변경 작업 없이 스케줄러 반환
        if (f == null) {
            return callScheduler(s);
        }
        // 후크가 등록된 경우 후크 결과 반환
        return applyInitHook(f, s);
    }

    // 스케줄러에 후크를 적용합니다.
    // 후크가 등록되어있지 않으면 입력된 스케줄러를 그대로 반환합니다.
    public static Scheduler hookScheduler(Scheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");
        Hook<Scheduler, Scheduler> f = schedulerHook;
        if (f == null) {
            return scheduler;
        }
        return applyHook(f, scheduler);
    }
}
