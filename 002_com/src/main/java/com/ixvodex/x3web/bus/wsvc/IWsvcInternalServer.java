/*
 * Entry point for running web services: fetch a service description, run an action with key, data
 * and size, or delete or insert lines of a named table. Each call takes a header context and
 * returns an IWsvcResult.
 */
package com.ixvodex.x3web.bus.wsvc;

import com.ixvodex.x3web.bus.IX3WebService;

import java.util.Properties;

public interface IWsvcInternalServer extends IX3WebService
{
  /**
   * NODATA and NOSIZE name the absent-data (null) and absent-size (-1) arguments.
   */
  public static final String NODATA = null;

  public static final Properties NOKEY = null;

  public static final int NOSIZE = -1;

  public void dispose ();

  public IWsvcResult getWsvcInfos (IWsvcHeaderCtx aHeaderCtx, EWsvcInfos aInfos);

  public IWsvcResult execWsvc (IWsvcHeaderCtx aHeaderCtx, EWsvcAction aAction, IWsvcKey aKey, String aData,
      int aSize);

  public IWsvcResult execWsvcDeleteLines (IWsvcHeaderCtx aHeaderCtx, IWsvcKey aKey, String aTableName, String[] aKeys);

  public IWsvcResult execWsvcInsertLines (IWsvcHeaderCtx aHeaderCtx, IWsvcKey aKey, String aTableName,
      String aPosition, String aLines);
}
