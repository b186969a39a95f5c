/*
 * Abstract tester page base that passes the service, menu and title unchanged to CTsvcTesterPage
 * and adds nothing else.
 */
package com.ixvodex.x3web.wawststserver;

import com.ixvodex.x3web.servlet.templates.CMenu;

/**
 * WebService page : widget de testing<br>
 */

abstract class CTsvcTesterPageObject extends CTsvcTesterPage
{
	CTsvcTesterPageObject( CTsvcTesterSvc aTsvcTesterSvc , CMenu aMenu , String aTitle )
	{
		super( aTsvcTesterSvc, aMenu , aTitle );
	}
}
