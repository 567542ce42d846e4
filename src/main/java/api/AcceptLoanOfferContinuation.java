/*
 * Resumes ApiRepository.acceptLoanOffer after it suspends: invokeSuspend saves the delivered value
 * in result and calls that method again with this object.
 */
package api;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AcceptLoanOfferContinuation extends ContinuationImpl {
    public final ApiRepository service;
    public Object result;
    /**
     * Setting the sign bit leaves the low bits, so 2 becomes -2147483646.
     */
    public int resumeState;

    public AcceptLoanOfferContinuation(ApiRepository service, ContinuationImpl continuation) {
        super(continuation);
        this.service = service;
    }

    @Override public final Object invokeSuspend(Object obj) {
        result = obj;
        // Marks the suspended call as being resumed
        resumeState |= Integer.MIN_VALUE;
        return service.acceptLoanOffer(null, null, this);
    }
}
