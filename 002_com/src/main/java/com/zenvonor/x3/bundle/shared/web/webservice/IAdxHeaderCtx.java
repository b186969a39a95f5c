package com.zenvonor.x3.bundle.shared.web.webservice;

/**
 * The header context of ADX
 *
 */
public interface IAdxHeaderCtx {
}
