// Free copy: lets any text on the page be selected, then asks the app to start a selection
var mbrowser_copy_style = null;
function startSelectText(){
  if(!mbrowser_copy_style){
    mbrowser_copy_style=document.createElement('style');
    mbrowser_copy_style.textContent='*{-webkit-user-select:text!important;user-select:text!important}';
    (document.head||document.documentElement).appendChild(mbrowser_copy_style);
  }
  try{window.mbrowser.allowSelectTextMode(true)}catch(e){}
}
function clearSelectText(){
  if(mbrowser_copy_style&&mbrowser_copy_style.parentNode)mbrowser_copy_style.parentNode.removeChild(mbrowser_copy_style);
  mbrowser_copy_style=null;
}
