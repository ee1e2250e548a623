package com.sylero.evidence.base;

import java.io.Serializable;

public class BaseBean implements Serializable {
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    public int beanType = 0;            //类型

    public BaseBean() {
    }

    public BaseBean(final int type) {
        this.beanType = type;
    }

}
