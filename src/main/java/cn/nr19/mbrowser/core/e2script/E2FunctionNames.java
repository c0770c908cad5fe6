/*
 * Lists the E2 function names; valueOf maps a token name to its constant.
 */
package cn.nr19.mbrowser.core.e2script;

public enum E2FunctionNames {

    // 选择器
    i,c,ct,cs,get,xml,json,bytt,byt,z,zz,z2,zz2,a,href,src,html,all,t,text,
    st,bt,tz,ty,tz2,ty2,th,d,dn,en,en64,dn64,md5,var,invar,zy,

}
