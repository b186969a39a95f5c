// Functions of the sessions page of AdministratorSvc (see AllSvc.js): each line of the sessions
// holds the key of its session in its hidden span "hiddenkey"
function getSessionKey(aSpan) { return aSpan.closest("tr").querySelector("[datafld=hiddenkey]").innerText; }
function doClickKey(aSpan) { setParam("SessionKey", getSessionKey(aSpan)); sendAction("session_infos"); }
// sends a message to the user of the session
function doClickName(aSpan) {
	var wMessage = prompt(aSpan.innerText, "");
	if (wMessage) { setParam("SessionKey", getSessionKey(aSpan)); setParam("Message", wMessage); sendAction("send_message"); }
}
// locks the server for the reason given
function doClicLock(aButton) {
	var wReason = prompt(aButton.value, "");
	if (wReason != null) { setParam("LockReason", wReason); send(aButton); }
}
