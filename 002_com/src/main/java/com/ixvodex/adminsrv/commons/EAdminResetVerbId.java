/*
 * Reset verb ids, matched by CAdminResetVerbs after upper-casing the "id" attribute, and used as
 * its EnumMap keys in declaration order.
 */
package com.ixvodex.adminsrv.commons;

/**
 * What a reset (request "resetcomponent") can reset: the configuration parameters, the services,
 * the generated models, the http and Tomcat configurations, the world of the solutions, the pools.
 */
public enum EAdminResetVerbId {
	PARAMS, SERVICES, MODELS, HTTPDCONF, TOMCATCONF, X3WORLD, POOLS;
}
