// Element tools for the older web views; reports back through m_putend

// Element picking: reports through mbrowser_element_select_value_callback(slot, text).
// Slot 0 is the element's HTML, 1 its CSS path, 2 its text, 3 its parent's HTML (null at body).
var mbrowser_el = null;
function mbrowser_element_path(el){
  var p=[];
  while(el&&el.nodeType===1&&el!==document.body&&el!==document.documentElement){
    var s=el.tagName.toLowerCase();
    if(el.id){s+='#'+el.id;p.unshift(s);break}
    if(el.className&&typeof el.className=='string'&&el.className.trim())s+='.'+el.className.trim().split(/\s+/).join('.');
    p.unshift(s);el=el.parentElement;
  }
  return p.join(' > ');
}
function mbrowser_element_report(el){
  if(!el)return;
  mbrowser_el=el;
  var cb=function(i,v){try{window.mbrowser.mbrowser_element_select_value_callback(i,v)}catch(e){}};
  var par=el.parentElement;
  cb(3,(par&&par!==document.body&&par!==document.documentElement)?par.outerHTML:null);
  cb(2,el.innerText||'');
  cb(1,mbrowser_element_path(el));
  cb(0,el.outerHTML);
}
function mbrowser_element_select(el){
  if(mbrowser_el&&mbrowser_el.style)mbrowser_el.style.outline=mbrowser_el.getAttribute('data-mb-outline')||'';
  if(!el)return;
  el.setAttribute('data-mb-outline',el.style.outline||'');
  el.style.outline='2px solid #3F7FD8';
  mbrowser_element_report(el);
}
function mbrowser_element_getPatent(){
  if(mbrowser_el&&mbrowser_el.parentElement&&mbrowser_el.parentElement!==document.body)mbrowser_element_select(mbrowser_el.parentElement);
  else if(mbrowser_el)mbrowser_element_report(mbrowser_el);
}
function mbrowser_element_getPatent2(){mbrowser_element_getPatent()}
function mbrowser_element_editHtml(html){
  if(!mbrowser_el)return;
  var d=document.createElement('div');d.innerHTML=html;
  var n=d.firstElementChild||document.createTextNode(html);
  mbrowser_el.parentNode.replaceChild(n,mbrowser_el);
  mbrowser_el=null;
  if(n.nodeType===1)mbrowser_element_select(n);
}
function mbrowser_element_click(e){e.preventDefault();e.stopPropagation();mbrowser_element_select(e.target)}
function mbrowserElementDebugStart(on){
  document.removeEventListener('click',mbrowser_element_click,true);
  if(on)document.addEventListener('click',mbrowser_element_click,true);
  else mbrowser_element_select(null);
}
try{window.mbrowser.m_putend('mjs:js')}catch(e){}
