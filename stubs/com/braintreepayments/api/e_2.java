package com.braintreepayments.api;

import com.braintreepayments.api.u.f_2;

import java.util.UUID;

/**
 * Stand-in for Braintree's device data collector (billing service, renamed): the device data is a new session id.
 */
public class e_2 {

    public static void b(a fragment, f_2<String> listener) {
        listener.a("{\"device_session_id\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
    }
}
