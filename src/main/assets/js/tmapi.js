// Userscript API for the older web views; reports back through m_putend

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
try{window.mbrowser.m_putend('mjs:tmapi')}catch(e){}
