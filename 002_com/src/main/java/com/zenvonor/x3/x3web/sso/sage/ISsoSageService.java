/*
 * Gives the client contract a service type name and adds no members.
 */
package com.zenvonor.x3.x3web.sso.sage;

import com.zenvonor.x3.sso.sage.interfaces.ISsoSageClient;

public interface ISsoSageService extends ISsoSageClient{

}
