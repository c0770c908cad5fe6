// Hides small fixed-position boxes (floating ads) once the page is complete
(function(){
  var els=document.querySelectorAll('body *');
  for(var i=0;i<els.length;i++){
    var el=els[i],s=window.getComputedStyle(el);
    if(s.position!=='fixed')continue;
    var r=el.getBoundingClientRect();
    if(r.width*r.height<window.innerWidth*window.innerHeight/4&&el.querySelector('img,iframe,a'))el.style.setProperty('display','none','important');
  }
})();
