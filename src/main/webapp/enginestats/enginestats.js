// The query form's Clear buttons: clearElements(first, count) sets the selects named as form element `first`
// (and the other selects of that name among the next `count` elements) back to their first choice.
function clearElements(first, count) {
  var e = document.forms["params"].elements;
  var name = e[first].name;
  for (var i = first; i < first + count && i < e.length; i++)
    if (e[i].name == name) e[i].selectedIndex = 0;
}
