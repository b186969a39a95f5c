/*
 * Checks the validation rules of the admin requests without any web container. The rules covered
 * are an alias repeated across entries, the reset verb, model parameter substitution against a
 * configuration, and the merging of service methods. Only the first test needs an install tree;
 * the others build their configuration and method sets in memory.
 */
package com.ixvodex.adminsrv.awis.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvodex.adminsrv.CAdminInstall;
import com.ixvodex.adminsrv.commons.CAdminConfig;
import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminException;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.adminsrv.commons.CAdminServiceMethod;
import com.ixvodex.adminsrv.commons.CAdminServiceMethods;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of the requests: a pool alias given twice, an unknown reset verb, a model parameter
 * not in the configuration, the methods on all the services.
 */
public class CAdminRequestRulesTest {

	@Rule
	public TemporaryFolder pTmp = new TemporaryFolder();

	@Test
	public void badPoolDefsAndResetVerbAreRejected() throws Exception {
		CAdminInstall wInstall = new CAdminInstall(pTmp.getRoot());
		wInstall.setInstall();
		String wDef = "<entries id=\"E%s\"><pool.def.alias>P1</pool.def.alias></entries>";
		// The one template yields entries E1 and E2, both with alias P1, so the request is refused
		// and its reply names the repeated alias.
		String wReply = wInstall.run("poolsetdef", String.format(wDef, 1) + String.format(wDef, 2));
		assertTrue(wReply, wReply.contains("The alias [P1] is given twice"));
		// On this tree a wildcard read answers with the not-done error text rather than a list of
		// definitions.
		assertTrue(wInstall.run("poolgetdef", "<entries id=\"*\"/>").contains("The configuration is not done"));
		assertTrue(wInstall.run("resetcomponent", "<verb id=\"all\"/>").contains("The reset verb"));
	}

	@Test
	public void modelParameterMustBeInConfig() throws Exception {
		CAdminConfig wConfig = new CAdminConfig();
		wConfig.setParam("a", "1");
		CAdminProcessorMdl wProcessor = new CAdminProcessorMdl(new CAdminContext(), wConfig);
		// The $$a$$ marker is replaced by the value 1 set on the configuration and the text around
		// it is kept, so x=$$a$$ becomes x=1.
		assertEquals("x=1", wProcessor.process("x=$$a$$"));
		try {
			// Parameter b was never set, so the two-argument form throws a CAdminException whose
			// message names both the parameter and the model m.
			wProcessor.process("$$b$$", "m");
			fail();
		} catch (CAdminException e) {
			assertEquals("The parameter [b] of the model [m] is not in the configuration.", e.getMessage());
		}
	}

	@Test
	public void methodOnAllServicesCoversTheOthers() {
		CAdminServiceMethods wMethods = new CAdminServiceMethods(true);
		// The specific http:start is new and so is *:start. The final text lists only *:start, so
		// the wildcard method takes the place of the specific one, and sc:start is refused because
		// the wildcard already covers it.
		assertTrue(wMethods.addIfNew(CAdminServiceMethod.fromText("http:start")));
		assertTrue(wMethods.addIfNew(CAdminServiceMethod.fromText("*:start")));
		assertFalse(wMethods.addIfNew(CAdminServiceMethod.fromText("sc:start")));
		assertEquals("*:start", wMethods.toString(","));
	}
}
