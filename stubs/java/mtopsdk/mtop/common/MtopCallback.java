/* Stands in for the callbacks of the mtop gateway client (mtopsdk). */
package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.MtopResponse;

public interface MtopCallback {
    /** Told once, on the request's thread, how an asynchronous request ended. */
    interface MtopFinishListener {
        void onFinished(MtopResponse response);
    }
}
