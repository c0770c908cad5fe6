// A small CryptoJS-style helper for rule scripts: CryptoJS.enc.Utf8/Hex/Base64 and CryptoJS.MD5
var CryptoJS = (function(){
  function WordArray(bytes){this.bytes=bytes;this.sigBytes=bytes.length}
  WordArray.prototype.toString=function(enc){return (enc||C.enc.Hex).stringify(this)};
  var C={lib:{WordArray:WordArray},enc:{}};
  C.enc.Utf8={
    parse:function(s){var b=[];s=unescape(encodeURIComponent(String(s)));for(var i=0;i<s.length;i++)b.push(s.charCodeAt(i)&255);return new WordArray(b)},
    stringify:function(w){var s='';for(var i=0;i<w.bytes.length;i++)s+=String.fromCharCode(w.bytes[i]);return decodeURIComponent(escape(s))}
  };
  C.enc.Latin1={
    parse:function(s){var b=[];for(var i=0;i<s.length;i++)b.push(s.charCodeAt(i)&255);return new WordArray(b)},
    stringify:function(w){var s='';for(var i=0;i<w.bytes.length;i++)s+=String.fromCharCode(w.bytes[i]);return s}
  };
  C.enc.Hex={
    parse:function(s){var b=[];for(var i=0;i+1<s.length;i+=2)b.push(parseInt(s.substr(i,2),16));return new WordArray(b)},
    stringify:function(w){var s='';for(var i=0;i<w.bytes.length;i++)s+=(w.bytes[i]<16?'0':'')+w.bytes[i].toString(16);return s}
  };
  var T='ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/';
  C.enc.Base64={
    stringify:function(w){var b=w.bytes,s='';for(var i=0;i<b.length;i+=3){var n=(b[i]<<16)|((b[i+1]||0)<<8)|(b[i+2]||0);
      s+=T.charAt(n>>18&63)+T.charAt(n>>12&63)+(i+1<b.length?T.charAt(n>>6&63):'=')+(i+2<b.length?T.charAt(n&63):'=')}return s},
    parse:function(s){s=String(s).replace(/[^A-Za-z0-9+\/]/g,'');var b=[],buf=0,bits=0;for(var i=0;i<s.length;i++){buf=(buf<<6)|T.indexOf(s.charAt(i));bits+=6;
      if(bits>=8){bits-=8;b.push((buf>>bits)&255)}}return new WordArray(b)}
  };
  function toWords(m){return typeof m=='string'?C.enc.Utf8.parse(m):m}
  C.MD5=function(m){
    var b=toWords(m).bytes.slice(),n=b.length,i;
    b.push(128);while(b.length%64!==56)b.push(0);
    var bl=n*8;for(i=0;i<8;i++){b.push(i<4?(bl>>>(8*i))&255:0)}
    var K=[],S=[7,12,17,22,5,9,14,20,4,11,16,23,6,10,15,21];
    for(i=0;i<64;i++)K[i]=Math.floor(Math.abs(Math.sin(i+1))*4294967296)|0;
    var h0=0x67452301,h1=0xefcdab89|0,h2=0x98badcfe|0,h3=0x10325476;
    for(var o=0;o<b.length;o+=64){
      var X=[];for(i=0;i<16;i++)X[i]=b[o+4*i]|(b[o+4*i+1]<<8)|(b[o+4*i+2]<<16)|(b[o+4*i+3]<<24);
      var a=h0,bb=h1,c=h2,d=h3;
      for(i=0;i<64;i++){
        var f,g,r=i>>4;
        if(r===0){f=(bb&c)|(~bb&d);g=i}else if(r===1){f=(d&bb)|(~d&c);g=(5*i+1)%16}
        else if(r===2){f=bb^c^d;g=(3*i+5)%16}else{f=c^(bb|~d);g=(7*i)%16}
        var t=d;d=c;c=bb;var x=(a+f+K[i]+X[g])|0,sh=S[r*4+i%4];
        bb=(bb+((x<<sh)|(x>>>(32-sh))))|0;a=t;
      }
      h0=(h0+a)|0;h1=(h1+bb)|0;h2=(h2+c)|0;h3=(h3+d)|0;
    }
    var out=[],hs=[h0,h1,h2,h3];for(i=0;i<4;i++)for(var j=0;j<4;j++)out.push((hs[i]>>>(8*j))&255);
    return new WordArray(out);
  };
  return C;
})();
