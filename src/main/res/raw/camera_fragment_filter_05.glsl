precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    // Natural: slightly richer colours.
    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(clamp(mix(vec3(luma), color.rgb, 1.15), 0.0, 1.0), color.a);
}
