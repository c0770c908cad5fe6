// Translate the current page: opens it through the web translation service
(function(){
  location.href='https://translate.google.com/translate?sl=auto&tl=zh-CN&u='+encodeURIComponent(location.href);
})();
