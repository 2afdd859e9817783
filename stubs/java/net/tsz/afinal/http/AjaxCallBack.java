// Stand-in for the Afinal framework (FinalHttp), which no registry serves: only the members this app calls.
package net.tsz.afinal.http;

/** Callbacks of a FinalHttp request, all called on the main thread; override the ones needed. */
public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    /** count is the total size in bytes (-1 if the server did not say), current the bytes so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status for an error answer, 0 for a connection or file error. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
