/*
 * Compiles vertex and fragment shader source and links the two into a GLES 2.0 program.
 * loadProgram calls loadShader for each stage, then creates, attaches and links the program. It
 * returns the program handle, or 0 on any failure after deleting every object it created. Callers
 * need a current GL context on the calling thread.
 */
package com.ds.dsll.old.minisdk.common;

import android.opengl.GLES20;

public class ESShader {

     /**
     * 封装了着色器编译到连接着色器程序的过程
     * @param vertShaderSrc 顶点着色器脚本
     * @param fragShaderSrc 片元着色器脚本
     * @return 着色器程序对象句柄，出错时返回0
     */
    public static int loadProgram(String vertShaderSrc,String fragShaderSrc) {
        int[] linked = new int[1];
        //1. 创建顶点着色器
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,vertShaderSrc);
        // Nothing has been created yet, so there is nothing to clean up.
        if(vertexShader == 0) return 0;

        //2. 创建片元着色器
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,fragShaderSrc);
        if(fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        //3. 创建一个着色器程序对象
        int programObject = GLES20.glCreateProgram();
        if(programObject == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }

        //4. 将两个着色器对象挂载到程序对象句柄上
        GLES20.glAttachShader(programObject,vertexShader);
        GLES20.glAttachShader(programObject,fragmentShader);

        //5. 链接程序
        GLES20.glLinkProgram(programObject);

        //6. 检查链接状态
        GLES20.glGetProgramiv(programObject,GLES20.GL_LINK_STATUS,linked,0);
        // On a failed link, the program and both shaders are deleted, so a 0 return leaves no GL
        // objects behind.
        if(linked[0] == 0) {
            GLES20.glDeleteProgram(programObject);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }

        //7. 着色器程序链接完成之后，着色器的原对象就不需要了，要删除
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        return programObject;
    }

    /**
     *
     * @param type 指示要加载的着色器类型
     * @param shaderSrc 包含着要编译的着色器源代码的字符串
     * @return 新的着色器对象句柄，如果过程中出错返回0
     */
    public static int loadShader(int type,String shaderSrc) {
        int[] compiled = new int[1];
        int shader = GLES20.glCreateShader(type);
        if(shader == 0) return 0;

        // 得到着色器的对象句柄之后就 加载这个着色器的源码，并进行编译
        GLES20.glShaderSource(shader,shaderSrc);
        GLES20.glCompileShader(shader);

        // 检查 编译的 状态
        GLES20.glGetShaderiv(shader,GLES20.GL_COMPILE_STATUS,compiled,0);

        // A failed compile deletes the shader. The info log is never read, so the cause of the
        // failure is not reported.
        if(compiled[0] ==0) {
            GLES20.glDeleteShader(shader);
            return 0;

        }

        // 返回编译好的 shader 句柄
        return shader;
    }
}
