package com.pribevo.app.aikf.aikf.model;

/**
 * A response message parsed by JsonUtil.checkResult(String); no properties are read from it.
 */
public class ResultBean {
}
