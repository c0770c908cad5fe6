// Hides elements matched by the page's adblock element rules (older web views)
(function(){
  try{
    var rules=window.mbrowser.getAdblockElement().split(',');
    for(var i=0;i<rules.length;i++){try{document.querySelectorAll(rules[i]).forEach(function(el){el.style.setProperty('display','none','important')})}catch(e){}}
  }catch(e){}
})();
