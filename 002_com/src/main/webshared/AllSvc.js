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
function goTo(aPageId) { setParam("Choice", aPageId); sendAction(""); }
