// Functions of the pages of the trace services (see AllSvc.js)
function selectOneTraceCli(aId) { setParam("tracecliid", aId); sendAction("SELECT"); }
