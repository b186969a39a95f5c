// Functions of the pages of the services: they fill the hidden fields of the form oPilotForm
// (Choice, Action, ...) and submit it.
function getForm() { return document.getElementById("oPilotForm"); }
function setParam(aName, aValue) {
	var wForm = getForm(), wField = wForm.elements[aName];
	if (!wField || wField.length) {
		wField = document.createElement("input");
		wField.type = "hidden";
		wField.name = aName;
		wForm.appendChild(wField);
	}
	wField.value = aValue;
}
function sendAction(aAction) { setParam("Action", aAction); getForm().submit(); }
function send(aButton) { sendAction(aButton.name); }
// aName: the action of a button the page has not (e.g. the view of DomManagerSvc's list)
function sendVirtual(aName) { sendAction(aName); }
// aPoolId: the entry set of the pool the button starts or stops, "*" for all (ConnPoolSvc)
function sendPoolAction(aButton, aPoolId) { setParam("poolId", aPoolId); send(aButton); }
function goTo(aPageId) { setParam("Choice", aPageId); sendAction(""); }
