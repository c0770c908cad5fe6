// Page script injected into every web page (see WebKt.putStateScript)

// Userscript API (GM_*) over the page's "mbrowser" bridge
var unsafeWindow = window;
function GM_addStyle(css){var s=document.createElement('style');s.textContent=css;(document.head||document.documentElement).appendChild(s);return s}
function GM_getValue(k,d){try{var v=localStorage.getItem('GM_'+k);return v===null?d:JSON.parse(v)}catch(e){return d}}
function GM_setValue(k,v){try{localStorage.setItem('GM_'+k,JSON.stringify(v))}catch(e){}}
function GM_deleteValue(k){try{localStorage.removeItem('GM_'+k)}catch(e){}}
function GM_listValues(){var r=[];for(var i=0;i<localStorage.length;i++){var k=localStorage.key(i);if(k.indexOf('GM_')===0)r.push(k.substring(3))}return r}
function GM_log(v){try{window.mbrowser.mlog(String(v))}catch(e){console.log(v)}}
function GM_openInTab(url){try{window.mbrowser.openUrl(url)}catch(e){window.open(url)}}
function GM_setClipboard(t){try{window.mbrowser.copyCode(String(t))}catch(e){}}
function GM_xmlhttpRequest(o){
  setTimeout(function(){
    var r='404';
    try{r=window.mbrowser.xmlhttprequest(o.timeout||0,o.method||'GET',o.url,o.headers?JSON.stringify(o.headers):null,o.data?(typeof o.data=='string'?o.data:JSON.stringify(o.data)):null,o.overrideMimeType||null)}catch(e){}
    if(r==='404'||!r){if(o.onerror)o.onerror({status:404,finalUrl:o.url});return}
    var x=JSON.parse(r);x.status=200;x.responseText=x.response;
    if(o.onload)o.onload(x);
  },0);
  return {abort:function(){}};
}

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
