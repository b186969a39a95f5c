// Functions of the launch page of the transport (see AllSvc.js)
// The chosen address "[application/]host/port/folder" fills the fields of the application.
function doChangeServeur(aSelect) {
	var wParts = aSelect.value.split("/"), wForm = getForm();
	if (wParts.length < 3) return;
	var wLast = wParts.length - 1;
	wForm.elements["dossier"].value = wParts[wLast];
	wForm.elements["service"].value = wParts[wLast - 1];
	wForm.elements["server"].value = wParts[wLast - 2];
}
