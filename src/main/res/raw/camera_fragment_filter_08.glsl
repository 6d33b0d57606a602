precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    // Brilliant: more contrast and saturation.
    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    vec3 vivid = mix(vec3(luma), color.rgb, 1.4);
    gl_FragColor = vec4(clamp((vivid - 0.5) * 1.2 + 0.5, 0.0, 1.0), color.a);
}
