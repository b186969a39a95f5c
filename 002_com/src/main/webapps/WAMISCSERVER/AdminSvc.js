// Functions of the administration pages (see AllSvc.js)
function selectOneAdapiApp(aId) { setParam("Param1", aId); sendAction("SELECT"); }
function doMajAdapiAppInfo(aAction, aTarget) { setParam("Param1", aTarget); sendAction(aAction); }
