// Functions of the setting pages of the generator and of the transport (see AllSvc.js)
function setValueRadio(aGroup, aValue) {
	var wRadios = aGroup && aGroup.length ? aGroup : [aGroup];
	for (var wI = 0; wI < wRadios.length; wI++) if (wRadios[wI]) wRadios[wI].checked = (wRadios[wI].value == aValue);
}
