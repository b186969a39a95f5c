// Functions of the pages of the log services (see AllSvc.js)
function confirmAction(aButton, aMessId) {
	if (confirm(document.getElementById(aMessId).innerText)) send(aButton);
}
function confirmClear(aButton) { confirmAction(aButton, "oSpanMessClear"); }
function confirmChange(aButton) { confirmAction(aButton, "oSpanMessChange"); }
function setViewKind(aRadio) { sendAction("REFRESH"); }
function showText(aLine) { aLine.classList.toggle("open"); }
function selectLogFile(aFileName) { setParam("selectedfile", aFileName); sendAction("SELECT"); }
