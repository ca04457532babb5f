/*
 * Order request task for this payment backend. HuanNetGameCenter gets a new one from newInstance
 * for each order, and this subclass adds a package-visible holder for a map of signing parameters.
 */
package com.velmenex.mobile;

import com.velmenex.mobile.util.OrderInfoTask;

import java.util.Map;

public class HuanNetOrderInfoTask extends OrderInfoTask {
    private Map <String, String> signParams;
    
    public static HuanNetOrderInfoTask newInstance() {
    	return new HuanNetOrderInfoTask();
    }

    void setSignParams(Map <String, String> params) {
        signParams = params;
    }

    /**
     * @return the signParams
     */
    Map <String, String> getSignParams() {
        return signParams;
    }

}
