// Functions of the pages of the tester of the web services (see AllSvc.js)
function sendToTester(aButton) { send(aButton); }
// aImg: the icon that shows or hides the element aId (TreeMinus while it is shown, TreePlus while hidden)
function showhide(aImg, aId) {
	var wStyle = document.getElementById(aId).style, wShow = wStyle.display == "none";
	wStyle.display = wShow ? "" : "none";
	aImg.src = wShow ? "../IMAGES/TreeMinus.png" : "../IMAGES/TreePlus.png";
}
// the subprogram chosen in the list of the samples is the one the buttons call
function setWsSpgmPublicName(aValue) { getForm().elements["ident"].value = aValue; }
