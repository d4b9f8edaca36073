package app.contract;

/**
 * 마커 인터페이스
 */
public interface ContentMarker {

}
