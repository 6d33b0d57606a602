precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;

void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    // Vintage 1: half the saturation and a yellow cast.
    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(clamp(mix(vec3(luma), color.rgb, 0.5) * vec3(1.05, 1.0, 0.82) + 0.04, 0.0, 1.0), color.a);
}
