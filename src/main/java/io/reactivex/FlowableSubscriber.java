/*
 * Declares a Reactive Streams subscriber type for Flowable that restates onSubscribe as an
 * override.
 */
package io.reactivex;

import io.reactivex.annotations.Experimental;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

@Experimental
public interface FlowableSubscriber<T> extends Subscriber<T> {

    @Override
    void onSubscribe(Subscription s);

}
