// Called by the app's link menu: shows the linked entry in a frame above the page; a tap outside
// the frame closes it.
function openWindowCustom(url, type, id) {
  var overlay = document.createElement('div');
  overlay.className = 'custom-preview ' + type;
  overlay.dataset.id = id;
  overlay.style.cssText = 'position:fixed;left:0;top:0;right:0;bottom:0;background:rgba(0,0,0,.5);z-index:99999';
  var frame = document.createElement('iframe');
  frame.src = url;
  frame.style.cssText = 'position:absolute;left:5%;top:10%;width:90%;height:80%;border:0;background:#fff';
  overlay.appendChild(frame);
  overlay.onclick = function () { overlay.remove(); };
  document.body.appendChild(overlay);
}
