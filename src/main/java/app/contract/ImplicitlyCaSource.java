package app.contract;

import ecspec.ImplicitlyCa;

/**
 * EC implicitlyCA 파라미터를 제공하는 인터페이스
 */
public interface ImplicitlyCaSource {

    /**
     * EC implicitlyCA 파라미터를 반환.
     *
     * @return {@link ImplicitlyCa}
     */
    ImplicitlyCa getEcImplicitlyCa();
}
